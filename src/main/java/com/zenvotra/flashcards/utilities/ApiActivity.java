/*
 * Base activity for screens that call the API directly. onCreate creates a FlashcardApiCalls with
 * the activity as listener, and the progress bar shows while bComm is set. On failure, a modal
 * alert shows the error text; didReceiveResponse is left to subclasses.
 */
package com.zenvotra.flashcards.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

public abstract class ApiActivity extends Activity implements FlashcardApiInterface
{
	protected ProgressBar bar = null;
	protected boolean bComm = false;
	protected FlashcardApiCalls apiCall = null;
	
	protected void setComm(boolean comm)
	{
		bComm = comm;
		
		// bar may be null, and then only the flag changes.
		if(bar != null)
			bar.setVisibility(comm?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		apiCall = new FlashcardApiCalls(this, this);
	}
	
	@Override
	protected void onStop()
	{
		// The pending call is cancelled only if setComm(true) marked one as under way.
		if(bComm)
		{
			apiCall.cancelCall();
			setComm(false);
		}
		
		super.onStop();
	}

	@Override
	public void didFailWithError(FlashcardExchangeObject object)
	{
		setComm(false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(object.getResult())
			.setCancelable(false)
			.setPositiveButton("OK", null);
		
		AlertDialog alert = builder.create();
		if(alert != null)
			Helpers.showAlert(alert);
	}
}
