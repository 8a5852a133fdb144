package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    static Intent search(android.app.Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.search_field)).setText(text);
        screen.findViewById(R.id.search_icon).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Each hit as "question | chapter". */
    static List<String> hits(SeachResultScreen screen) {
        ListView list = screen.findViewById(R.id.searchList);
        layOut(list);
        List<String> hits = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            hits.add(((TextView) list.getChildAt(i).findViewById(R.id.question)).getText() + " | "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.answer)).getText());
        return hits;
    }

    static String page(SearchResultQuestionScreen screen, int id) {
        String data = shadowOf((WebView) screen.findViewById(id)).getLastLoadData().data;
        return URLDecoder.decode(data.replace(" ", "%20"), StandardCharsets.UTF_8);
    }

    @Test
    public void theDecksCardsMatchingTheWordsAreFoundAndAHitOpensItsCard() {
        ActivityController<QuizListScreen> chapters = ChaptersTest.openChapters(1);
        tap(chapters, 1);
        Intent intent = search(chapters.get(), "cell");
        assertEquals(SeachResultScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("DECK_ID", -1));
        SeachResultScreen results = Robolectric.buildActivity(SeachResultScreen.class, intent).setup().get();
        assertEquals("cell", ((TextView) results.findViewById(R.id.search_text)).getText().toString());
        assertEquals(List.of("What is the basic unit of life? | Cells", "What surrounds every cell? | Cells"), hits(results));

        search(results, "giraffe");
        assertEquals("giraffe", ((TextView) results.findViewById(R.id.search_text)).getText().toString());
        assertEquals(List.of(), hits(results));

        search(results, "mitochondrion");
        assertEquals(List.of("Which organelle makes ATP? | Cells"), hits(results));
        ListView list = results.findViewById(R.id.searchList);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals("the list keeps its hit", 1, list.getAdapter().getCount());
        Intent hit = shadowOf(results).getNextStartedActivity();
        assertEquals(1102, hit.getIntExtra("QUESTION_ID", -1));
        assertEquals(11, hit.getIntExtra("CHAPTER_ID", -1));

        ActivityController<SearchResultQuestionScreen> cardScreen = Robolectric.buildActivity(SearchResultQuestionScreen.class, hit).setup();
        cardScreen.pause().stop().restart().start().resume();
        SearchResultQuestionScreen card = cardScreen.get();
        assertTrue("the card is back after the user was away", page(card, R.id.content).contains("<p>Which organelle makes ATP?</p>"));
        assertTrue(page(card, R.id.contentAnswer).contains("<p>The mitochondrion.</p>"));
        ViewAnimator flipper = card.findViewById(R.id.viewFlipper);
        IntroTest.swipe(flipper, 300, 20);
        assertEquals(1, flipper.getDisplayedChild());
        card.findViewById(R.id.quizButton).performClick();
        Intent quiz = shadowOf(card).getNextStartedActivity();
        assertEquals(QuizScreen.class.getName(), quiz.getComponent().getClassName());
        assertEquals(11, quiz.getIntExtra("CHAPTER_ID", -1));
        assertTrue(card.isFinishing());
    }

    @Test
    public void theChapterDetailSearchesItsDeckToo() {
        tap(ChaptersTest.openChapters(1), 1);
        Intent detail = new Intent().putExtra("DECK_ID", 1).putExtra("CHAPTER_ID", 11);
        QuizDetailScreen screen = Robolectric.buildActivity(QuizDetailScreen.class, detail).setup().get();
        Intent intent = search(screen, "membrane");
        assertEquals("membrane", intent.getStringExtra("SEARCH_STRING"));
        SeachResultScreen results = Robolectric.buildActivity(SeachResultScreen.class, intent).setup().get();
        assertEquals(List.of("What surrounds every cell? | Cells"), hits(results));
    }
}
