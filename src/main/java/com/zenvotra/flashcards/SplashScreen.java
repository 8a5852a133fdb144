/*
 * Shows the splash layout for three seconds, then opens Intro on the first run and HomeScreen on
 * later runs. The first-run flag is read from SettingsStore, and the flag is saved as false once
 * Intro has been started.
 */
package com.zenvotra.flashcards;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.sync.SyncActivity;
import com.zenvotra.flashcards.utilities.OmnitureHelper;
import com.zenvotra.flashcards.utilities.SettingsStore;

public class SplashScreen extends SyncActivity {

	private CountDownTimer timer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.splash_screen);	
		
		
        OmnitureHelper.startActivity(this);

        // Runs for 3000 ms with 1000 ms ticks; onTick does nothing, so only onFinish acts.
        timer = new CountDownTimer(3000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				Boolean bFirstRun;
				// No stored FIRSTRUN value means the app has not run before, so it counts as a
				// first run.
				if (SettingsStore.getPreferences(SettingsStore.preferenceKey.FIRSTRUN, Boolean.class, SplashScreen.this) == null)
					bFirstRun = true;
				else
					bFirstRun = (Boolean)SettingsStore.getPreferences(SettingsStore.preferenceKey.FIRSTRUN, Boolean.class, SplashScreen.this);
				
				if (bFirstRun)
				{
					Intent intent = new Intent(SplashScreen.this, Intro.class);
					startActivity(intent);
					bFirstRun = false;
					// Saving false after starting Intro sends every later launch to HomeScreen.
					SettingsStore.setPreferences(SettingsStore.preferenceKey.FIRSTRUN, bFirstRun, SplashScreen.this);
				}
				else
				{
					Intent intent = new Intent(SplashScreen.this, HomeScreen.class);
					startActivity(intent);
				}
				
			
			}
		}.start();

	}
    @Override
    protected void onPause()
    {
    	OmnitureHelper.stopActivity(this);
    	super.onPause();
    }
	/**
	 * Left empty, so data received through SyncActivity triggers nothing on this screen.
	 */
	@Override
	public void didReceiveData() {
		
	}
	
	@Override
	protected void onStop() {
		BugSenseHandler.closeSession(this);
		super.onStop();
	}

	/**
	 * Leaving the splash before the three seconds end opens no screen afterwards.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	
}
