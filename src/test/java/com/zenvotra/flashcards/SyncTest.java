package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;

import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Decks;
import com.zenvotra.flashcards.db.QuizData;
import com.zenvotra.flashcards.sync.SaveSyncData;
import com.zenvotra.flashcards.sync.SyncHelper;
import com.zenvotra.flashcards.utilities.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import lms.LearningServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestSupport {

    static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<String>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            values.add(c.getString(c.getColumnIndex(name)));
        c.close();
        return values;
    }

    @Test
    public void aSignedInSyncSavesActiveDecksAndChaptersWithCardsFlaggedForDownload() {
        LoginTest.signInAlice();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(List.of("Biology Basics", "Cardiology", "Oncology"), column(Decks.getDecks(app, DBHelper.getReadableDB(app)), "name"));
        assertEquals(List.of("11", "12", "21", "31", "32"), column(Chapters.getChapters(app), "chapter_id"));
        assertTrue(Chapters.getChapter(app, 21, 2).hasUpdate());
        assertTrue(Decks.getDeck(app, "2").isSubscribed());
        assertFalse(Decks.getDeck(app, "3").isSubscribed());
        assertNotNull(SettingsStore.getPreferences(SettingsStore.preferenceKey.LASTSYNCTIME, Calendar.class, app));

        Map<String, Object> result = Map.of("chapter_id", "21", "correct_questions", "2101", "wrong_questions", "",
                "number_of_tries", 2.0, "last_question_id", "2101", "average_percentage", 100.0, "timer", "00:00:05",
                "is_complete", "1", "total_questions", "3");
        SaveSyncData.saveResults(result, app);
        assertEquals("tries sent as a number are kept", Integer.valueOf(2), QuizData.getQuizDataForChapterId(app, 2, 21, DBHelper.getReadableDB(app)).getRetries());
    }

    @Test
    public void aFailingStageShowsTheAlertAndReleasesTheLock() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        waitForSync();
        server.stop();
        ShadowAlertDialog.reset();
        SyncHelper.getInstance(home).startSync(true);
        waitForSync();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to retrieve data. Please retry on a faster network connection.", LoginTest.message(alert));
        assertFalse(SyncHelper.getInstance(home).isSynchronizing());

        server = LearningServer.start();
        ShadowAlertDialog.reset();
        SyncHelper.getInstance(home).startSync(true);
        assertTrue(SyncHelper.getInstance(home).isSynchronizing());
        waitForSync();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
