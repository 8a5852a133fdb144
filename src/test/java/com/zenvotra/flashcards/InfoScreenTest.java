/*
 * Exercises InfoScreen's list of cells: a local tutorial entry plus pages fetched from the server.
 * The same list must still appear when the server is down or answers with HTML instead of JSON,
 * and in both cases an alert is shown. The static helpers open the screen and find cells by their
 * text. A second test follows the About cell into AboutWebView, checks its title and loaded HTML,
 * and checks that the page finishes when started without an intent.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest extends AppTestSupport {

    /** Opens the info screen and waits for its cells. */
    static ViewGroup openInfo() {
        InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();
        ViewGroup cells = info.findViewById(R.id.cell_container);
        // The cells may still be empty after setup(), so the helper waits for a first child before
        // returning.
        idleUntil(() -> cells.getChildCount() > 0, 10000);
        return cells;
    }

    /**
     * Returns the first child whose cellText matches exactly, or null. Children without a cellText
     * view are skipped, so a missing name surfaces as a NullPointerException on the caller's
     * click.
     */
    static View cell(ViewGroup cells, String name) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView text = cells.getChildAt(i).findViewById(R.id.cellText);
            if (text != null && text.getText().toString().equals(name))
                return cells.getChildAt(i);
        }
        return null;
    }

    /**
     * Collects the cellText strings in child order; callers compare whole lists, so order matters.
     */
    static List<String> names(ViewGroup cells) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView text = cells.getChildAt(i).findViewById(R.id.cellText);
            if (text != null)
                names.add(text.getText().toString());
        }
        return names;
    }

    @Test
    public void tutorialAndServerPagesThenThePagesCachedForOfflineOrABadReply() throws Exception {
        ViewGroup cells = openInfo();
        assertEquals(List.of("View Tutorial", "About", "Contact Us"), names(cells));
        cell(cells, "View Tutorial").performClick();
        Intent tutorial = shadowOf((InfoScreen) cells.getContext()).getNextStartedActivity();
        assertEquals(Intro.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.getBooleanExtra(InfoScreen.FROM_INFO, false));

        // With the server stopped, the same three names must still appear, and an alert must
        // report the failed fetch.
        server.stop();
        ViewGroup offline = openInfo();
        assertEquals(List.of("View Tutorial", "About", "Contact Us"), names(offline));
        assertNotNull("the failure is shown", ShadowAlertDialog.getLatestAlertDialog());

        // Resetting clears the earlier alert, so the next non-null check proves that a new one was
        // shown.
        ShadowAlertDialog.reset();
        // The relay replies 200 with an HTML body for get-info-pages/. This reaches the failure
        // path for an unparsable reply rather than a connection failure.
        relay().answer("get-info-pages/", 200, "<!DOCTYPE html><html><body>Down for maintenance</body></html>");
        assertEquals("a reply that is not JSON fails the same way", List.of("View Tutorial", "About", "Contact Us"), names(openInfo()));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPageOpensWithItsTitleAndHtmlAndWithoutATitleCloses() {
        ViewGroup cells = openInfo();
        cell(cells, "About").performClick();
        Intent page = shadowOf((InfoScreen) cells.getContext()).getNextStartedActivity();
        AboutWebView about = Robolectric.buildActivity(AboutWebView.class, page).setup().get();
        assertEquals("About Flashcards", ((TextView) about.findViewById(R.id.titleView)).getText().toString());
        String html = shadowOf((WebView) about.findViewById(R.id.contentWebView)).getLastLoadData().data;
        // Both the document prefix and the page heading are checked, so the loaded data must be
        // the page wrapped as a full HTML document.
        assertTrue(html, html.contains("<h2>Flashcards</h2>") && html.startsWith("<!DOCTYPE html><html><body>"));

        // Started with no intent, the page finishes itself during setup.
        AboutWebView untitled = Robolectric.buildActivity(AboutWebView.class).setup().get();
        assertTrue(untitled.isFinishing());
    }
}
