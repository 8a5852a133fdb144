/*
 * Home menu with four buttons: info, all decks, favorite decks and a sign-in or sign-out toggle.
 * Each return to the screen relabels the toggle from the stored sign-in state and starts a sync.
 * Favorites need a signed-in user, so a signed-out tap goes to Login carrying SHOW_FAV_DECKS.
 * Signing out wipes local data and the last sync time, then syncs again.
 */
package com.zenvotra.flashcards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.sync.SyncActivity;
import com.zenvotra.flashcards.utilities.OmnitureHelper;
import com.zenvotra.flashcards.utilities.SettingsStore;

public class HomeScreen extends SyncActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.home_screen);
        
        ImageButton loginBtn = (ImageButton) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(loginListener);
        
        ImageButton infoBtn = (ImageButton) findViewById(R.id.infoBtn);
        infoBtn.setOnClickListener(infoListener);
        
        ImageButton decksBtn = (ImageButton) findViewById(R.id.decksBtn);
        decksBtn.setOnClickListener(decksListener);
        
        ImageButton favsBtn = (ImageButton) findViewById(R.id.favsBtn);
        favsBtn.setOnClickListener(favsListener);
    }

	private View.OnClickListener infoListener = new View.OnClickListener() {
        public void onClick(View v)
        {
        	Intent intent = new Intent(HomeScreen.this, InfoScreen.class);
         	startActivity(intent);
        }
    };
    
	private View.OnClickListener decksListener = new View.OnClickListener() {
        public void onClick(View v)
        {
        	Intent intent = new Intent(HomeScreen.this, DecksScreen.class);
        	
         	startActivity(intent);
        }
    };
    
	private View.OnClickListener favsListener = new View.OnClickListener() {
        public void onClick(View v)
        {
    		// Signed in, the decks screen opens in favorites mode; signed out, Login gets the same
    		// extra, and FLAG_ACTIVITY_NO_HISTORY keeps Login off the back stack once the user
    		// leaves it.
    		boolean bLoggedIn = User.isLogguedIn(HomeScreen.this);
    		if (bLoggedIn) {
	        	Intent intent = new Intent(HomeScreen.this, DecksScreen.class);
	        	intent.putExtra("SHOW_FAV_DECKS", true);
	         	startActivity(intent);
    		}
    		else {
    			Intent intent = new Intent(HomeScreen.this, Login.class);
    			intent.putExtra("SHOW_FAV_DECKS", true);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    			startActivity(intent);
    		}
        }
    };
    
	private View.OnClickListener loginListener = new View.OnClickListener() {
        public void onClick(View v)
        {
    		// The same button signs in or out depending on the current state, matching the label
    		// that setLoginTextView shows.
    		boolean bLoggedIn = User.isLogguedIn(HomeScreen.this);
    		if (bLoggedIn) {
    			// Signing out: wipe local data and sync state, then resync
    			DBHelper.deleteAllData(HomeScreen.this);
        		// Order matters here: data is deleted, the database helper fetched again and the
        		// last sync time removed before the sync starts, so the new sync runs without the
        		// old timestamp.
        		DBHelper.getInstance(HomeScreen.this);
        		SettingsStore.removePreferences(SettingsStore.preferenceKey.LASTSYNCTIME, HomeScreen.this);
        		
        		helper.startSync(false);
        		// The label is recomputed from User.isLogguedIn rather than set directly, so it
        		// shows whatever sign-in state remains after the wipe.
        		setLoginTextView();
        	}
      		else {
      			Intent intent = new Intent(HomeScreen.this, Login.class);
       	   		startActivity(intent);
      		}
        }
    };
    
	@Override
    protected void onResume()
    {
        super.onResume();
 	    OmnitureHelper.startActivity(this);
   	    OmnitureHelper.trackHome(this);
    	setLoginTextView();
    	
    	// A sync starts on every resume, including returns from Login.
    	helper.startSync(false);
    }
	
	private void setLoginTextView() {
		boolean bLoggedIn = User.isLogguedIn(this);
        TextView loginTextView = (TextView) findViewById(R.id.loginTextView);
		if (bLoggedIn) {
			loginTextView.setText("SIGN OUT");
		}
		else {
			loginTextView.setText("SIGN IN");
		}
	}
    
    @Override
    protected void onPause()
    {
    	OmnitureHelper.stopActivity(this);
        super.onPause();
    }
    
	@Override
	protected void onStop() {
		BugSenseHandler.closeSession(this);
		super.onStop();
	}

	/**
	 * Sync completion is ignored here; the screen shows no synced data.
	 */
	@Override
	public void didReceiveData() {
	}

}
