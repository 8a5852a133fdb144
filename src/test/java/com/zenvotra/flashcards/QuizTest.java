/*
 * Covers the quiz for the Heart chapter. The detail screen downloads the chapter and then starts
 * QuizScreen, cards flip by swiping and are answered with ok and wrong, and a reopened quiz
 * resumes after the last answered card. The last answer opens QuizResumeScreen. Answers are stored
 * per user, a favourite the server refused is sent again, and the clock keeps its time across a
 * stop and restart. The static helpers open quizzes as their callers would; takeHeartQuiz returns
 * the results intent after a right, wrong, right run.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zenvotra.flashcards.db.Answers;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.User;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuizTest extends AppTestSupport {

    /**
     * Extras for deck 2, chapter 21. Copies are made with new Intent(HEART) before adding extras,
     * so this shared instance is never changed.
     */
    static final Intent HEART = new Intent().putExtra("DECK_ID", 2).putExtra("CHAPTER_ID", 21);

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The page a card side shows, decoded from the base64 the quiz loads. */
    static String page(QuizScreen quiz, int id) {
        String data = shadowOf((WebView) quiz.findViewById(id)).getLastLoadData().data;
        // The MIME decoder tolerates line breaks in the base64, and the bytes are read as UTF-8.
        return new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
    }

    /** Opens a quiz screen as its caller would and lets it load its card and the server's data. */
    static ActivityController<QuizScreen> openQuiz(Intent intent) {
        ActivityController<QuizScreen> quiz = Robolectric.buildActivity(QuizScreen.class, intent).setup();
        // There are two waits in sequence: the helper's idle, then one more second of main-looper
        // time for work scheduled there.
        idleFor(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return quiz;
    }

    /** Alice signs in, downloads the Heart chapter and answers its cards right, wrong, right. */
    static Intent takeHeartQuiz() {
        LoginTest.signInAlice();
        QuizDetailScreen detail = OfflineAnswersTest.downloadHeartChapter().get();
        detail.findViewById(R.id.takeQuizButton).performClick();
        QuizScreen quiz = openQuiz(shadowOf(detail).getNextStartedActivity()).get();
        quiz.findViewById(R.id.okBtn).performClick();
        quiz.findViewById(R.id.wrongBtn).performClick();
        quiz.findViewById(R.id.okBtn).performClick();
        // After the third answer, the quiz has started its results screen, and that intent is
        // returned.
        return shadowOf(quiz).getNextStartedActivity();
    }

    @Test
    public void theDetailDownloadsTheChapterOffersTheFavouriteAndStartsTheQuiz() {
        LoginTest.signInAlice();
        Intent intent = new Intent(HEART).putExtra("HAS_SUB_ITEMS", false);
        QuizDetailScreen detail = Robolectric.buildActivity(QuizDetailScreen.class, intent).setup().get();
        assertEquals("The Heart", text(detail, R.id.quizName));
        assertEquals("0", text(detail, R.id.cardsText));
        assertEquals("N/A", text(detail, R.id.scoreText));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relativeLayout2).getVisibility());
        // The button's drawable shows its state: update_blue before the download, updating_red
        // while it runs, and take_quiz_button once the 3 cards are stored.
        assertEquals("update_blue", drawableName(detail.findViewById(R.id.takeQuizButton)));
        detail.findViewById(R.id.takeQuizButton).performClick();
        assertEquals("updating_red", drawableName(detail.findViewById(R.id.takeQuizButton)));
        waitForSync();
        assertEquals("take_quiz_button", drawableName(detail.findViewById(R.id.takeQuizButton)));
        assertEquals("3", text(detail, R.id.cardsText));
        detail.findViewById(R.id.takeQuizButton).performClick();
        Intent quiz = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuizScreen.class.getName(), quiz.getComponent().getClassName());
        assertEquals(21, quiz.getIntExtra("CHAPTER_ID", -1));

        // A fresh detail screen for the same chapter is used to check that the favourite can be
        // added from it.
        QuizDetailScreen again = Robolectric.buildActivity(QuizDetailScreen.class, intent).setup().get();
        DecksScreenTest.addFavourite(again);
    }

    /** Starts the quiz with the detail screen's button, as a user back on that screen would. */
    static ActivityController<QuizScreen> startFromDetail(ActivityController<QuizDetailScreen> detail) {
        // Pausing and resuming the detail lets it refresh before the tap, as when the user comes
        // back to it. The intent it then starts is opened as a quiz.
        detail.pause().resume().get().findViewById(R.id.takeQuizButton).performClick();
        return openQuiz(shadowOf(detail.get()).getNextStartedActivity());
    }

    @Test
    public void cardsFlipAreAnsweredResumeWhereLeftAndEndInTheResults() {
        // Signed out, the detail comes from tapping item 1 of the list that
        // ChaptersTest.openChapters(1) opens.
        ActivityController<QuizDetailScreen> cells = Robolectric.buildActivity(QuizDetailScreen.class,
                tap(ChaptersTest.openChapters(1), 1)).setup();
        ActivityController<QuizScreen> signedOut = startFromDetail(cells);
        signedOut.get().findViewById(R.id.okBtn).performClick();
        signedOut.pause().stop().destroy();
        // One card was answered and the quiz destroyed; a new quiz from the same detail shows card
        // 2 of 3, so progress is kept even with no user signed in.
        assertEquals("signed out, resumes after the answered card", "2 of 3", text(startFromDetail(cells).get(), R.id.cardPosition));

        LoginTest.signInAlice();
        OfflineAnswersTest.downloadHeartChapter();
        // Once the chapter is downloaded, QuizScreen opens directly from HEART, with no detail
        // screen in between.
        ActivityController<QuizScreen> first = openQuiz(HEART);
        QuizScreen quiz = first.get();
        assertEquals("The Heart", text(quiz, R.id.chapterTitle));
        assertEquals("1 of 3", text(quiz, R.id.cardPosition));
        assertTrue(page(quiz, R.id.content).contains("How many chambers has the heart?"));
        assertTrue(page(quiz, R.id.contentAnswer).contains("Four."));
        assertTrue(text(quiz, R.id.clock).matches("\\d\\d:\\d\\d:\\d\\d"));
        ViewAnimator card = quiz.findViewById(R.id.viewFlipper);
        // A right-to-left swipe shows the answer side, child 1 of the flipper; the reverse swipe
        // returns to the question, child 0.
        IntroTest.swipe(card, 300, 20);
        assertEquals("the answer side", 1, card.getDisplayedChild());
        IntroTest.swipe(card, 20, 300);
        assertEquals(0, card.getDisplayedChild());

        quiz.findViewById(R.id.okBtn).performClick();
        assertEquals("2 of 3", text(quiz, R.id.cardPosition));
        first.pause().stop().destroy();

        quiz = openQuiz(HEART).get();
        assertEquals("resumes after the answered card", "2 of 3", text(quiz, R.id.cardPosition));
        quiz.findViewById(R.id.wrongBtn).performClick();
        quiz.findViewById(R.id.okBtn).performClick();
        Intent results = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizResumeScreen.class.getName(), results.getComponent().getClassName());
        assertTrue(results.getBooleanExtra("FROM_QUIZ", false));
        assertTrue(quiz.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        // Card 2101 was answered with ok and 2102 with wrong, so isAnswer tells right from wrong
        // for each question.
        assertTrue(Answers.getAnswerForQuestionId(app, 2, 21, 2101, DBHelper.getReadableDB(app)).isAnswer());
        assertTrue(!Answers.getAnswerForQuestionId(app, 2, 21, 2102, DBHelper.getReadableDB(app)).isAnswer());
        // Saving another user makes the same lookup find nothing, so stored answers belong to the
        // user who gave them.
        User.saveUser(app, "1002", "ONC", "Oncology", "another-session", "bob");
        assertNull("another user sees none of them", Answers.getAnswerForQuestionId(app, 2, 21, 2101, DBHelper.getReadableDB(app)));
    }

    @Test
    public void aFavouriteTheServerRefusedIsSentAgainOnItsOwn() throws Exception {
        LoginTest.signInAlice();
        OfflineAnswersTest.downloadHeartChapter();
        QuizDetailScreen detail = Robolectric.buildActivity(QuizDetailScreen.class, new Intent(HEART)).setup().get();
        Relay relay = relay();
        // The relay answers the favourite request with 404 until passOn lets later requests reach
        // the server.
        relay.answer("favourite-user-deck/", 404, "Not found");
        View bar = detail.findViewById(R.id.progressBar1);
        detail.findViewById(R.id.addFavBtn).performClick();
        // The progress bar turning invisible marks the end of the refused request.
        idleUntil(() -> bar.getVisibility() == View.INVISIBLE, 10000);
        assertEquals("the request ended", View.INVISIBLE, bar.getVisibility());
        relay.passOn("favourite-user-deck/");
        DecksScreenTest.addFavourite(detail);
        // Two identical forms show that the refused favourite was posted again once requests were
        // passed on.
        assertEquals(List.of("imis_user_id=1001&deck_id=2", "imis_user_id=1001&deck_id=2"), relay.forms("favourite-user-deck/"));
    }

    @Test
    public void theClockCountsTheTimeBeforeAPauseOnceAndTheQuizOutlivesItsChapterRow() {
        ActivityController<QuizDetailScreen> cells = Robolectric.buildActivity(QuizDetailScreen.class,
                tap(ChaptersTest.openChapters(1), 1)).setup();
        ActivityController<QuizScreen> quiz = startFromDetail(cells);
        // 3000 ms pass before the pause, so the restored clock must read at least 00:00:03.
        idleFor(3000);
        // Saving state between pause and stop, then restart, start and resume, goes through
        // leaving and returning without recreating the activity.
        quiz.pause().saveInstanceState(new Bundle()).stop();
        quiz.restart().start().resume();
        idleFor(100);
        String clock = text(quiz.get(), R.id.clock);
        // Fixed-width HH:MM:SS strings compare in time order. If the clock also ran through
        // openQuiz's 2.5 s of idling, time counted twice would exceed the 7 s bound.
        assertTrue(clock, clock.compareTo("00:00:03") >= 0 && clock.compareTo("00:00:07") < 0);

        // Chapter 11 of deck 1 is deleted while the quiz runs; the quiz must still show card 1 of
        // 3 after a resume and still finish on exit.
        Chapters.deleteChapter(quiz.get(), 1, 11);
        quiz.pause().resume();
        assertEquals("1 of 3", text(quiz.get(), R.id.cardPosition));
        quiz.get().findViewById(R.id.exitButton).performClick();
        assertTrue(quiz.get().isFinishing());
    }
}
