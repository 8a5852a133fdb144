/*
 * Tests of the chapters screen, and of screens that are opened without what they show.
 * openChapters builds the home screen first and waits for its sync, so the decks are stored before
 * QuizListScreen is built for one deck. rows() reads each chapter row into a single string, so one
 * assertion covers name, card count, average and status icon together.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class ChaptersTest extends AppTestSupport {

    static ActivityController<QuizListScreen> openChapters(int deckId) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        waitForSync();
        ActivityController<QuizListScreen> chapters = Robolectric.buildActivity(QuizListScreen.class, new Intent().putExtra("DECK_ID", deckId)).setup();
        idleFor(50);
        return chapters;
    }

    /** Each chapter row as "name cards average status-icon". */
    static List<String> rows(QuizListScreen screen) {
        ListView list = pullList(screen);
        layOut(list);
        List<String> rows = new ArrayList<String>();
        // Header and footer views are skipped, so index 0 of the result is the first chapter.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.nameText)).getText() + " "
                    + ((TextView) row.findViewById(R.id.cards_number)).getText() + " "
                    + ((TextView) row.findViewById(R.id.avgPercentText)).getText() + " "
                    + drawableName(row.findViewById(R.id.imageView4)));
        }
        return rows;
    }

    @Test
    public void aTapDownloadsTheChapterAndOpensItsDetailAndAnUpdatedChapterIsDownloadedAgain() throws Exception {
        ActivityController<QuizListScreen> chapters = openChapters(1);
        assertEquals("Biology Basics", ((TextView) chapters.get().findViewById(R.id.viewTitle)).getText().toString());
        // Before any download, both chapters show no cards, no average and the green download
        // icon.
        assertEquals(List.of("Cells 0 N/A download_green", "Genes 0 N/A download_green"), rows(chapters.get()));
        Intent detail = tap(chapters, 1);
        assertEquals(QuizDetailScreen.class.getName(), detail.getComponent().getClassName());
        // Tapping row 1, the first chapter Cells, opens the detail for chapter 11 with sub-items.
        assertEquals(11, detail.getIntExtra("CHAPTER_ID", -1));
        assertTrue(detail.getBooleanExtra("HAS_SUB_ITEMS", false));
        // After its download, Cells counts 3 cards and its icon turns to open; Genes is untouched.
        assertEquals(List.of("Cells 3 N/A open_green", "Genes 0 N/A download_green"), rows(chapters.get()));

        // Marking chapter 11 changed on the server and forcing a sync with a pull turns its icon
        // to update_blue, while its 3 cards stay.
        server.touchChapter("11");
        DecksScreenTest.pullDown(chapters.get());
        waitForSync();
        assertEquals(List.of("Cells 3 N/A update_blue", "Genes 0 N/A download_green"), rows(chapters.get()));
        assertEquals(QuizDetailScreen.class.getName(), tap(chapters, 1).getComponent().getClassName());
        // Tapping the updated chapter downloads it again and still opens the detail, after which
        // its icon is back to open_green.
        assertEquals(List.of("Cells 3 N/A open_green", "Genes 0 N/A download_green"), rows(chapters.get()));
    }

    @Test
    public void offlineAChapterNotDownloadedGetsTheAlert() {
        ActivityController<QuizListScreen> chapters = openChapters(1);
        // The device goes offline before the tap on Genes, a chapter with no local cards.
        OfflineAnswersTest.setOnline(null);
        ShadowAlertDialog.reset();
        // No screen starts, so tap returns null.
        assertEquals(null, tap(chapters, 2));
        assertEquals("Unable to download chapter while offline, please try again later.",
                LoginTest.message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void screensMissingWhatTheyShowClose() {
        // Without a DECK_ID extra the chapter list finishes at once; it is then taken through
        // pause, stop and destroy so its lifecycle ends.
        ActivityController<QuizListScreen> noDeck = Robolectric.buildActivity(QuizListScreen.class).setup();
        assertTrue(noDeck.get().isFinishing());
        noDeck.pause().stop().destroy();

        // Only create() runs for the detail screen, and it must already be finishing by then.
        assertTrue(Robolectric.buildActivity(QuizDetailScreen.class).create().get().isFinishing());

        // A retry with an empty question list leaves the quiz nothing to show.
        Intent noCards = new Intent(QuizTest.HEART).putExtra("IS_RETRY", true).putIntegerArrayListExtra("QUESTION_ID_LIST", new ArrayList<Integer>());
        ActivityController<QuizScreen> quiz = Robolectric.buildActivity(QuizScreen.class, noCards).setup();
        assertTrue(quiz.get().isFinishing());
        quiz.pause().stop().destroy();
    }
}
