/*
 * Drives the home screen under Robolectric. It counts resume callbacks across a pause and a
 * resume, checks the sign-in label, then taps each button and reads which activity the tap started
 * and with which favourites flag. While no one is signed in, favourites are routed to Login with
 * the flag set, while decks go straight to DecksScreen without it.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestSupport {

    /**
     * Clicks the view with the given id and returns the next intent the shadow recorded as
     * started. Each call consumes that intent, so successive clicks each see only their own.
     */
    private Intent click(HomeScreen home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreenAndFavouritesNeedASignIn() {
        List<Activity> resumed = new ArrayList<Activity>();
        // The callback is registered before the activity is built, so the resume done by setup()
        // is counted along with the one after pause(). Only onActivityResumed records anything.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityCreated(Activity a, Bundle state) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
        });
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        controller.pause().resume();
        // setup() resumes once and pause().resume() once more, so 2 shows that no extra resume
        // happened.
        assertEquals("each resume is one", 2, resumed.size());
        HomeScreen home = controller.get();
        assertEquals("SIGN IN", ((TextView) home.findViewById(R.id.loginTextView)).getText().toString());
        assertEquals(Login.class.getName(), click(home, R.id.loginBtn).getComponent().getClassName());
        assertEquals(InfoScreen.class.getName(), click(home, R.id.infoBtn).getComponent().getClassName());
        Intent decks = click(home, R.id.decksBtn);
        assertEquals(DecksScreen.class.getName(), decks.getComponent().getClassName());
        assertTrue(!decks.getBooleanExtra("SHOW_FAV_DECKS", false));
        // With no signed-in user, favourites open Login, carrying SHOW_FAV_DECKS so that a
        // successful sign-in can go on to the favourite decks.
        Intent favs = click(home, R.id.favsBtn);
        assertEquals(Login.class.getName(), favs.getComponent().getClassName());
        assertTrue(favs.getBooleanExtra("SHOW_FAV_DECKS", false));
    }
}
