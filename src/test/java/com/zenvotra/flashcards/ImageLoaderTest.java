/*
 * Checks ImageLoader against the server. A first display shows a placeholder, the download is
 * stored through Image and then drawn, and a later display comes from that store even after the
 * server is stopped. An empty or unknown URL leaves the placeholder and stores nothing.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenvotra.flashcards.db.Image;
import com.zenvotra.flashcards.utilities.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest extends AppTestSupport {

    private static final String URL = "http://lms.example/flashcard/images/deck_cardiology.png";

    private static int centerColor(ImageView view) {
        // Samples pixel (24, 24) of the view's bitmap. The cast requires that every image the
        // loader sets, the placeholder included, is a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(24, 24);
    }

    @Test
    public void iconsComeFromTheServerAreCachedAndShownFromTheCacheNextTime() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView first = new ImageView(app);
        new ImageLoader(app).DisplayImage(URL, first);
        assertEquals("a placeholder first", 0xFFB0B0B0, centerColor(first));
        // The stored image appearing shows the download finished, but the drawn colour may come
        // later. A second wait follows without an assertion, and the colour is checked after it.
        assertTrue(idleUntil(() -> Image.getImage(app, URL) != null, 10000));
        idleUntil(() -> centerColor(first) == 0xFFD02121, 2000);
        assertEquals(0xFFD02121, centerColor(first));

        // With the server stopped, the right colour can only come from the stored copy. The
        // assertion runs with no idling, so it must already be shown when DisplayImage returns.
        server.stop();
        ImageView again = new ImageView(app);
        new ImageLoader(app).DisplayImage(URL, again);
        assertEquals("shown at once from the images table", 0xFFD02121, centerColor(again));
    }

    @Test
    public void aMissingUrlOrServerLeavesThePlaceholder() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView none = new ImageView(app);
        new ImageLoader(app).DisplayImage("", none);
        assertNotNull(none.getDrawable());
        ImageView missing = new ImageView(app);
        String url = "http://lms.example/flashcard/images/nothing.png";
        new ImageLoader(app).DisplayImage(url, missing);
        // A fixed idle is used rather than a condition, because the expected outcome is that
        // nothing changes.
        idleFor(500);
        assertNull(Image.getImage(app, url));
        assertEquals(0xFFB0B0B0, centerColor(missing));
    }
}
