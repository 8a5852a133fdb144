/*
 * Checks that an answer given while offline is kept in AnswerQueue and sent at the next sync. The
 * helpers switch the active network through the ConnectivityManager shadow and download the
 * Cardiology chapter; QuizTest reuses them. After the queue is sent, it is empty, and the quiz
 * state stored from the server records the answered question and its time.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvotra.flashcards.db.AnswerQueue;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.QuizData;
import com.zenvotra.flashcards.db.QuizDataObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OfflineAnswersTest extends AppTestSupport {

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static NetworkInfo network() {
        return connectivity().getActiveNetworkInfo();
    }

    /**
     * Null leaves no active network; passing back the saved info restores it.
     */
    static void setOnline(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    /** Opens the one-chapter Cardiology deck's chapter and downloads it with its button. */
    static ActivityController<QuizDetailScreen> downloadHeartChapter() {
        // Deck 2, chapter 21: the same ids are read back from QuizData at the end of the test.
        Intent intent = new Intent().putExtra("DECK_ID", 2).putExtra("CHAPTER_ID", 21).putExtra("HAS_SUB_ITEMS", false);
        ActivityController<QuizDetailScreen> detail = Robolectric.buildActivity(QuizDetailScreen.class, intent).setup();
        // On a chapter not yet downloaded, this button starts the download rather than the quiz,
        // and waitForSync lets the download finish.
        detail.get().findViewById(R.id.takeQuizButton).performClick();
        waitForSync();
        return detail;
    }

    @Test
    public void answersGivenOfflineAreQueuedThenSentAtTheNextSync() {
        LoginTest.signInAlice();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<QuizDetailScreen> detail = downloadHeartChapter();
        // The current network is kept before going offline, so it can be put back later.
        NetworkInfo network = network();

        setOnline(null);
        detail.get().findViewById(R.id.takeQuizButton).performClick();
        ActivityController<QuizScreen> quiz = Robolectric.buildActivity(QuizScreen.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
        // 2100 ms pass on the card before it is answered, so the answer's time can reach the 1000
        // checked at the end.
        idleFor(2100);
        quiz.get().findViewById(R.id.okBtn).performClick();
        // The queue is read only after pause and stop, so the answer may be written either by the
        // click or by these lifecycle steps.
        quiz.pause().stop();
        Cursor queued = AnswerQueue.getAnswers(app);
        assertNotNull(queued);
        // 2101 is the first card's question id. getInt is called without moving the cursor, so
        // getAnswers must return it already on a row.
        assertEquals(2101, queued.getInt(queued.getColumnIndex("question_id")));
        queued.close();

        setOnline(network);
        ActivityController<DecksScreen> decks = DecksScreenTest.openDecks(false);
        // Pulling down the deck list starts the sync that sends the queued answer.
        DecksScreenTest.pullDown(decks.get());
        waitForSync();
        // Once the queue is drained, getAnswers returns null rather than an empty cursor.
        assertNull("sent answers leave the queue", AnswerQueue.getAnswers(app));
        QuizDataObject state = QuizData.getQuizDataForChapterId(app, 2, 21, DBHelper.getReadableDB(app));
        assertEquals("the server's quiz state came back with it", Integer.valueOf(2101), state.getQuestionId());
        assertTrue("the answer's clock reached the server", state.getTime() >= 1000);
    }
}
