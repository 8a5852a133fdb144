/*
 * Checks where SplashScreen leads. A first run opens Intro and a later run opens HomeScreen, and
 * the sync in between fills the Decks table. The splash activity is also checked to be declared
 * with no history.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Decks;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    /**
     * Builds a fresh splash and advances the main looper by 2900 ms, by which point nothing may
     * have been started. It then advances 200 ms more, after which an activity must have been
     * started, so the next screen opens between 2.9 s and 3.1 s after setup.
     */
    private String nextScreenAfterSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunOpensIntroLaterRunsHomeAndASyncFillsTheDecks() throws Exception {
        assertEquals(Intro.class.getName(), nextScreenAfterSplash());
        waitForSync();
        // A non-empty cursor shows that the sync stored decks.
        assertTrue(Decks.getDecks(null, DBHelper.getReadableDB(RuntimeEnvironment.getApplication())).getCount() > 0);
        // A second splash in the same test counts as a later run and must go to HomeScreen.
        assertEquals(HomeScreen.class.getName(), nextScreenAfterSplash());
        // Back from the screen it opens does not return to the spent splash.
        ActivityInfo splash = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), SplashScreen.class), 0);
        // The flag is read from the activity's declared info rather than observed at runtime.
        assertTrue((splash.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }
}
