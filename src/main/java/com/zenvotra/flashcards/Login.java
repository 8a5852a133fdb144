/*
 * Takes a username and password, sends them through the inherited apiCall, and handles the reply
 * in didReceiveResponse. It parses the session, user ID and first product from nested maps. On
 * success it wipes local data, resets the sync-cache preferences, saves the user, and after the
 * confirmation dialog routes according to the intent flags. Connection errors show a local retry
 * message; other failures go to the parent.
 */
package com.zenvotra.flashcards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.utilities.ApiActivity;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;
import com.zenvotra.flashcards.utilities.Helpers;
import com.zenvotra.flashcards.utilities.OmnitureHelper;
import com.zenvotra.flashcards.utilities.SettingsStore;
import com.zenvotra.flashcards.utilities.SettingsStore.preferenceKey;

import java.util.Map;

public class Login extends ApiActivity {
	
	/**
	 * Holds the space-stripped name from the last submit, so it can be saved with the user once
	 * the server confirms.
	 */
	private String userName = "";
	/**
	 * Set from intent extras in onCreate and read when the success dialog is dismissed to pick the
	 * next screen.
	 */
	private boolean showFavorites = false;
	private boolean fromDecks = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.login);
        
        ImageButton loginBtn = (ImageButton)findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(clickListener);
        
        bar = (ProgressBar)findViewById(R.id.progressBar1);
        
        if (getIntent().getBooleanExtra("SHOW_FAV_DECKS", false)) {
        	showFavorites = true;
        }
        
        if (getIntent().getBooleanExtra("FROM_DECKS", false)) {
        	fromDecks = true;
        }
	}
	
	@Override
	protected void onStop() {
    	BugSenseHandler.closeSession(this);
		super.onStop();
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v){
			EditText userField = (EditText)findViewById(R.id.userField);
			EditText passField = (EditText)findViewById(R.id.passwordField);
			// Removes every space, not just leading and trailing ones, so "jo hn" is sent as
			// "john"; the password is treated the same way.
			String uName = userField.getText().toString().replace(" ", "");
			String password = passField.getText().toString().replace(" ", "");
			
			// Both fields must be non-empty after space removal, otherwise only an alert is shown
			// and nothing is sent.
			if (uName.length() != 0 && password.length() != 0) {
				userName = uName;
				setComm(true);
				apiCall.loginWithUsernameAndPassword(userName, password);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
				builder.setMessage("Please enter a username and password.")
						.setCancelable(false)
						.setPositiveButton("OK", null);
				AlertDialog alert = builder.create();
				Helpers.showAlert(alert);
   			}
		}
	};
	
	public void didReceiveResponse(FlashcardExchangeObject obj) {
		setComm(false);
		if (obj.getResponseObject() != null && !(obj.getResponseObject().equals("java.lang.NullPointerException"))) {
			Map<String, Object> responseObj = (Map<String, Object>)obj.getResponseObject();

	        boolean bError = true;
	        // Success requires "_success" to be a String other than "0"; a missing key or a
	        // non-string value counts as an error.
	        if ((responseObj.get("_success") instanceof String) && !responseObj.get("_success").equals("0")) {
	        	bError = false;
	        }
	        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
	        
	        String session = "", userID = "", productCode = "", productName = "";
	        if (!bError) {
				try {
					// Get flashcard object
					responseObj = (Map<String, Object>)responseObj.get("_flashcard");
					responseObj = (Map<String, Object>)responseObj.get("user");
					
					session = (String)responseObj.get("session");
					userID = (String)responseObj.get("imis_user_id");
				} catch (Exception e) {
					bError = true;
					Log.e("Flashcards", e.getMessage());
					BugSenseHandler.sendException(e);
				}
	        }
	        
	        if (!bError) {
	        	try {
	        		// Only the first product, under key "0", is read. If parsing fails here, the
	        		// failure is only reported and the login still succeeds with empty product
	        		// code and name.
	        		responseObj = (Map<String, Object>)responseObj.get("products");
	        		responseObj = (Map<String, Object>)responseObj.get("0");
					
					productCode = (String)responseObj.get("product_code");
					productName = (String)responseObj.get("product_name");
				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}
	        } 
	        
            if (bError) {
            	Map<String, Object> errors = null;
            	// Looks up "_error" in whichever map responseObj last held, which is a nested map
            	// if the first parse failed partway.
            	if (responseObj != null && responseObj.get("_error") != null) {
            		errors = (Map<String, Object>)responseObj.get("_error");
            	}
            	
            	String errorString = "Unknown Error";
            	// Without an "_error" map the message stays "Unknown Error".
            	if (errors != null)
            		errorString = (String)errors.get("login");
            	
            	builder.setMessage(errorString)
                   	   .setCancelable(false)
                   	   .setPositiveButton("OK", null);
            	
            	AlertDialog alert = builder.create();
            	Helpers.showAlert(alert);
            } else {
				
            	// Track in analytics
            	OmnitureHelper.trackLoginSuccess(Login.this);
            	
            	// Previous local data is deleted before the new user is saved, then the database
            	// helper is obtained again.
            	DBHelper.deleteAllData(Login.this);
            	DBHelper.getInstance(this);
            	
            	// Remove last sync time as if no data is cached
            	SettingsStore.removePreferences(preferenceKey.LASTSYNCTIME, this);
            	// Clearing the sync time and data-cache flag makes the next sync behave as if
            	// nothing is stored locally.
            	SettingsStore.setPreferences(preferenceKey.HASDATACACHE, false, this);
            	
            	// Save/update user
            	User.saveUser(this, userID, productCode, productName, session, userName); 

            	builder.setTitle("SUCCESS")
                   .setMessage("Signed in Successfully")
                   		.setCancelable(false)
                   		.setPositiveButton("OK", null);
            	
            	AlertDialog alert = builder.create();
            	alert.setOnDismissListener(new DialogInterface.OnDismissListener(){
					public void onDismiss(DialogInterface dialog) {
						// Without the favourites flag this screen finishes, first opening
						// DecksScreen with CLEAR_TOP if it came from decks; with the flag it opens
						// DecksScreen showing favourites and stays on the stack.
						if (!showFavorites) {
							if (fromDecks) {
								Intent i = new Intent(Login.this, DecksScreen.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
							finish();
						} else {
							Intent i = new Intent(Login.this, DecksScreen.class);
							i.putExtra("SHOW_FAV_DECKS", true);
							startActivity(i);
						}
					} });
            	Helpers.showAlert(alert);
            }
		}
	}
    public void didFailWithError(FlashcardExchangeObject obj) {
    	// Only results containing "I/O error:" are handled here, with setComm(false) done locally;
    	// all other failures go to the parent.
    	if (obj.getResult().contains("I/O error:")) {
    		setComm(false);
    		// Show an alert the user will see
    		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
            builder.setMessage("Unable to login, connection error, please try again.")
            .setCancelable(false)
            .setPositiveButton("OK", null);
            
            AlertDialog alert = builder.create();
            if (alert != null) {
            	Helpers.showAlert(alert);
            }
    	} else {
    		super.didFailWithError(obj);
    	}
    }

	@Override
    protected void onPause() {
    	OmnitureHelper.stopActivity(this);
    	super.onPause();
    }
    
    @Override
    protected void onResume() {    	
    	OmnitureHelper.startActivity(this);
    	OmnitureHelper.trackLogin(this);
    	super.onResume();
    }
}
