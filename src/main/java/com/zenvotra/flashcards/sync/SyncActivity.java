/*
 * Base screen that links itself to the shared SyncHelper: it gets the helper on creation and, on
 * each resume, registers itself as the client, passes on its progress bar and asks for a sync.
 */
package com.zenvotra.flashcards.sync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

public abstract class SyncActivity extends Activity implements
		SyncHelperInterface {

	protected ProgressBar bar = null;
	protected SyncHelper helper = null;

	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = SyncHelper.getInstance(this);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
    protected void onResume() {		
		helper.registerSyncHelperClient(this);
		if(bar != null){
			helper.setProgressBar(bar);
			// Shows the bar if a sync started earlier is still running.
			bar.setVisibility(helper.isSynchronizing() == true?View.VISIBLE:View.INVISIBLE);
		}
		helper.startSync(false);
		super.onResume();
	}
}
