package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestSupport {

    private Intent click(HomeScreen home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreenAndFavouritesNeedASignIn() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals("SIGN IN", ((TextView) home.findViewById(R.id.loginTextView)).getText().toString());
        assertEquals(Login.class.getName(), click(home, R.id.loginBtn).getComponent().getClassName());
        assertEquals(InfoScreen.class.getName(), click(home, R.id.infoBtn).getComponent().getClassName());
        Intent decks = click(home, R.id.decksBtn);
        assertEquals(DecksScreen.class.getName(), decks.getComponent().getClassName());
        assertTrue(!decks.getBooleanExtra("SHOW_FAV_DECKS", false));
        Intent favs = click(home, R.id.favsBtn);
        assertEquals(Login.class.getName(), favs.getComponent().getClassName());
        assertTrue(favs.getBooleanExtra("SHOW_FAV_DECKS", false));
    }
}
