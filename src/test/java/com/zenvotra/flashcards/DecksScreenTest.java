/*
 * Tests of the decks screen in its normal and favourites modes, signed out and signed in. The
 * helpers open the screen and wait for its sync, read each row as its name and button drawable,
 * add a favourite through the button and its alert, and simulate a pull-to-refresh drag.
 * ChaptersTest reuses pullDown.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.flashcards.db.FavoriteDecks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class DecksScreenTest extends AppTestSupport {

    static ActivityController<DecksScreen> openDecks(boolean favourites) {
        Intent intent = new Intent().putExtra("SHOW_FAV_DECKS", favourites);
        ActivityController<DecksScreen> decks = Robolectric.buildActivity(DecksScreen.class, intent).setup();
        // The sync is awaited before the short idle, so the rows come from stored decks by the
        // time a test reads them.
        waitForSync();
        idleFor(50);
        return decks;
    }

    /** Each row as "name:button drawable". */
    static List<String> rows(DecksScreen decks) {
        ListView list = pullList(decks);
        layOut(list);
        List<String> rows = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            View row = list.getChildAt(i);
            ImageView button = row.findViewById(R.id.cellBtn);
            rows.add(((TextView) row.findViewById(R.id.cellText)).getText() + ":"
                    + drawableName(button));
        }
        return rows;
    }

    /** Taps a screen's add-favourite button: the server saves it, the button hides and an alert says so. */
    static void addFavourite(Activity screen) {
        View add = screen.findViewById(R.id.addFavBtn);
        assertEquals(View.VISIBLE, add.getVisibility());
        ShadowAlertDialog.reset();
        add.performClick();
        // Waits up to 10 s for the server's reply to raise an alert before checking its text and
        // the hidden button.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("This deck has been added to your favorites", LoginTest.message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(View.INVISIBLE, add.getVisibility());
    }

    /** Drags the pull-to-refresh list of a screen down from its top and lets go. */
    static void pullDown(Activity screen) {
        View view = screen.findViewById(R.id.decksList);
        idleFor(50);
        long t = SystemClock.uptimeMillis();
        // The drag starts at y=10, moves 20 pixels every 10 ms for 20 steps and releases at y=410,
        // a 400-pixel pull over 210 ms, which the tests rely on to start a refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 20; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 10 + 20 * i, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    @Test
    public void signedOutRowsAndTaps() {
        ActivityController<DecksScreen> decks = openDecks(false);
        // Signed out, the first deck shows open_green and the other two show login_blue.
        assertEquals(List.of("Biology Basics:open_green", "Cardiology:login_blue", "Oncology:login_blue"), rows(decks.get()));
        // Tapping a login_blue deck opens Login, marked as coming from the decks list.
        Intent login = tap(decks, 2);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("FROM_DECKS", false));
        Intent chapters = tap(decks, 1);
        assertEquals(QuizListScreen.class.getName(), chapters.getComponent().getClassName());
        assertEquals(1, chapters.getIntExtra("DECK_ID", -1));
    }

    @Test
    public void signedInRowsOneChapterDeckAndNoAccess() {
        LoginTest.signInAlice();
        ActivityController<DecksScreen> decks = openDecks(false);
        // Once signed in, Cardiology opens and Oncology asks for a subscription.
        assertEquals(List.of("Biology Basics:open_green", "Cardiology:open_green", "Oncology:subscribe_orange"), rows(decks.get()));
        Intent detail = tap(decks, 2);
        assertEquals(QuizDetailScreen.class.getName(), detail.getComponent().getClassName());
        // Cardiology has a single chapter, so its tap skips the chapter list and opens the detail
        // for chapter 21 with HAS_SUB_ITEMS false.
        assertEquals(21, detail.getIntExtra("CHAPTER_ID", -1));
        assertFalse(detail.getBooleanExtra("HAS_SUB_ITEMS", true));
        Intent noAccess = tap(decks, 3);
        assertEquals(NoAccessActivity.class.getName(), noAccess.getComponent().getClassName());
        // The no-access page is built from the started intent, and its WebView content is checked
        // for the refusal text.
        NoAccessActivity page = Robolectric.buildActivity(NoAccessActivity.class, noAccess).setup().get();
        String html = shadowOf((WebView) page.findViewById(R.id.webViewText)).getLastLoadData().data;
        assertTrue(html.contains("Your account does not have access to this Flashcard deck."));
    }

    @Test
    public void pullingDownForcesASync() {
        ActivityController<DecksScreen> decks = openDecks(false);
        // Pausing and resuming right after a sync must not start another one, since the last sync
        // is recent; only the pull forces one.
        decks.pause().resume();
        assertFalse("the last sync is recent", syncing());
        pullDown(decks.get());
        assertTrue(syncing());
        waitForSync();
        assertEquals(3, rows(decks.get()).size());
    }

    @Test
    public void addFavouriteThenRemoveItFromTheFavouriteDecks() throws Exception {
        LoginTest.signInAlice();
        Intent deck = new Intent().putExtra("DECK_ID", 1);
        QuizListScreen chapters = Robolectric.buildActivity(QuizListScreen.class, deck).setup().get();
        addFavourite(chapters);
        // The favourite is stored locally under the deck id, given as a string.
        assertTrue(FavoriteDecks.isDeckFavorite(chapters, "1"));

        ActivityController<DecksScreen> favsScreen = openDecks(true);
        DecksScreen favs = favsScreen.get();
        assertEquals(List.of("Biology Basics:open_green"), rows(favs));
        ListView list = pullList(favs);
        Relay relay = relay();
        // The relay answers the unfavourite call with a 404, so the first removal below fails on
        // the server.
        relay.answer("unfavourite-user-deck/", 404, "Not found");
        ShadowAlertDialog.reset();
        // A long click reveals the row's delete button, and tapping the row then asks for the
        // removal.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        tap(favsScreen, 1);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("a removal the server refused keeps the row", List.of("Biology Basics:open_green"), rows(favs));

        // The second attempt goes through the relay's passOn rule, and this time the removal
        // succeeds.
        relay.passOn("unfavourite-user-deck/");
        View row = list.getChildAt(1);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, list.getItemIdAtPosition(1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteBtn).getVisibility());
        tap(favsScreen, 1);
        // Waits up to 10 s for the local favourite to go before checking that the list is empty.
        idleUntil(() -> !FavoriteDecks.isDeckFavorite(favs, "1"), 10000);
        assertEquals(List.of(), rows(favs));

        // The server forgot it too: a forced sync brings no favourite back.
        pullDown(favs);
        waitForSync();
        assertFalse(FavoriteDecks.isDeckFavorite(favs, "1"));
    }
}
