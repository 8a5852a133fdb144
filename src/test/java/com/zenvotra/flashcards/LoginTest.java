/*
 * Tests Login against the server. A good sign-in stores the user, clears cached user data such as
 * favourites and sends no plain login/ form. Empty fields, a wrong password, a success reply
 * lacking the user and a stopped server each produce their own alert message. Outcomes are read
 * from the AlertDialog the screen shows, and the static helpers, signInAlice among them, are
 * reused by other tests to reach a signed-in state. Signing out from the home screen wipes the
 * user and starts another sync.
 */
package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.FavoriteDecks;
import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /** Types the credentials, taps the sign-in button and returns the alert that follows. */
    static AlertDialog signIn(Login login, String user, String password) {
        // Resetting first means the wait below ends only on a dialog raised by this attempt, not
        // one left from an earlier call.
        ShadowAlertDialog.reset();
        ((EditText) login.findViewById(R.id.userField)).setText(user);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        // If no dialog appeared, this returns null and the caller fails when it uses the result.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps OK away, letting the dialog's dismiss listener run. */
    static void dismiss(AlertDialog alert) {
        // Dismissing still fires the dismiss listener, which is where Login finishes or moves on.
        // The short idle lets that work run before the caller checks.
        alert.dismiss();
        idleFor(50);
    }

    static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    /** From the home screen, signs alice in and comes back to it; the syncs that follow are done. */
    static void signInAlice() {
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        // The home screen's sync is drained before signing in, so its results cannot land after
        // the user changes.
        waitForSync();
        // Home is paused and later resumed around the sign-in, as when the user returns from
        // Login, and the sync that follows the resume is waited on.
        home.pause();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        dismiss(signIn(login, "alice", "alice123"));
        home.resume();
        waitForSync();
    }

    @Test
    public void goodCredentialsSaveTheUserAndWipeTheCachedUserData() throws Exception {
        Relay relay = relay();
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        waitForSync();
        // Deck 1 is made a favourite before signing in, so the sign-in can be seen wiping it.
        FavoriteDecks.saveFavoriteDeck(home.get(), "1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The typed name contains a space, yet the stored name is alice, so the saved name is not
        // a plain copy of the field.
        AlertDialog alert = signIn(login, "a lice", "alice123");
        assertEquals("Signed in Successfully", message(alert));
        assertEquals("1001", User.getUserId(login));
        assertEquals("alice", User.getUserName(login));
        // No form was captured on the plain login/ path while others were, so the credentials went
        // by a different request.
        assertTrue("the credentials went encrypted", relay.forms("login/").isEmpty() && !relay.allForms().isEmpty());
        assertFalse(FavoriteDecks.isDeckFavorite(login, "1"));
        dismiss(alert);
        assertTrue(login.isFinishing());
        home.pause().resume();
        assertEquals("SIGN OUT", ((TextView) home.get().findViewById(R.id.loginTextView)).getText().toString());
    }

    @Test
    public void afterSigningInFromFavouritesTheFavouritesOpen() {
        Intent fromFavs = new Intent().putExtra("SHOW_FAV_DECKS", true);
        Login login = Robolectric.buildActivity(Login.class, fromFavs).setup().get();
        dismiss(signIn(login, "bob", "bob123"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DecksScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SHOW_FAV_DECKS", false));
    }

    @Test
    public void emptyFieldsWrongPasswordAndNoServerEachGetTheirAlert() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A password made only of spaces counts as empty.
        assertEquals("Please enter a username and password.", message(signIn(login, "alice", "   ")));
        assertEquals("The username or password you entered is incorrect.", message(signIn(login, "alice", "wrong")));
        // The reply is fed straight into didReceiveResponse, bypassing the network, with a success
        // flag and an empty _flashcard map.
        FlashcardExchangeObject noUser = new FlashcardExchangeObject();
        noUser.responseObject = Map.of("_success", "1", "_flashcard", Map.of());
        login.didReceiveResponse(noUser);
        assertEquals("a success without the user is an error", "Unknown Error", message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
        // With the server stopped, valid credentials fail as a connection error, and no user is
        // saved.
        server.stop();
        assertEquals("Unable to login, connection error, please try again.", message(signIn(login, "alice", "alice123")));
        assertFalse(User.isLogguedIn(login));
    }

    @Test
    public void signingOutWipesTheUserAndSyncsAgain() {
        signInAlice();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        waitForSync();
        assertNotNull(DBHelper.getReadableDB(home));
        TextView label = home.findViewById(R.id.loginTextView);
        assertEquals("SIGN OUT", label.getText().toString());
        home.findViewById(R.id.loginBtn).performClick();
        assertFalse(User.isLogguedIn(home));
        assertEquals("SIGN IN", label.getText().toString());
        // syncing() is checked right after the click with no idle, so the sign-out must start the
        // sync during the click itself.
        assertTrue("a sync runs", syncing());
    }
}
