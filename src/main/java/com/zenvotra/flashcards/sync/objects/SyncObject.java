/*
 * Base for one request-and-reply exchange with the API, polled through flags. A subclass's
 * startSync calls beginSync and then one FlashcardApiCalls method. The reply reaches
 * didReceiveResponse or didFailWithError, which set the flags. On success, the "_flashcard" map is
 * unwrapped before processResponse narrows response further and sets hasData.
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

import com.zenvotra.flashcards.utilities.FlashcardApiCalls;
import com.zenvotra.flashcards.utilities.FlashcardApiInterface;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;

import java.util.Map;

abstract class SyncObject implements FlashcardApiInterface 
{
	/**
	 * This field is static, so every sync object shares it, and each constructor overwrites it
	 * with the application context.
	 */
	protected static Context context					= null;
	protected FlashcardApiCalls apiCall					= null;
	protected FlashcardExchangeObject exchangeObject 	= null;
	protected Map<String, Object> response  			= null;
	
	protected boolean isSynchronizing 	= false;
	protected boolean finishedSync    	= false;
	protected boolean failedSync      	= false;
	protected boolean hasData			= false;
	
	protected SyncObject(Context ctx) 
	{
		context = ctx.getApplicationContext();
		
		apiCall = new FlashcardApiCalls(context, this); 
	}
	
	public boolean isFinishedSync() 
	{
		return finishedSync;
	}

	public boolean isFailedSync() 
	{
		return failedSync;
	}
	
	public FlashcardExchangeObject getExchangeObject() 
	{
		return exchangeObject;
	}
	
	public boolean hasData()
	{
		return hasData;
	}
	
	public abstract void startSync();
	
	/**
	 * Called by startSync as it sends its request, so pollers wait for this request's own result.
	 */
	protected void beginSync()
	{
		isSynchronizing = true;
		finishedSync = failedSync = false;
	}
	
	/**
	 * The old call is cancelled and replaced, so a later startSync uses a fresh FlashcardApiCalls.
	 * The sync is marked both finished and failed, and no longer under way.
	 */
	public void stopSync()
	{
		apiCall.cancelCall();
		apiCall = null;
		isSynchronizing = false;
		failedSync = true;
		finishedSync = true;
		apiCall = new FlashcardApiCalls(context, this);
	}
	
	@Override
	public void didReceiveResponse(FlashcardExchangeObject object) 
	{
		isSynchronizing = false;
		boolean isResponse = false;
		exchangeObject = object;
		
		// A reply counts only if its object is non-null, is not that exception text, and is a map
		// holding "_flashcard"; anything else fails.
		if(object.getResponseObject() != null && !object.getResponseObject().equals("java.lang.NullPointerException"))
		{
			response = (Map<String, Object>)object.getResponseObject();
			
			if(response.containsKey("_flashcard"))
			{
				response = (Map<String, Object>)response.get("_flashcard");
				isResponse = true;
			}
		}
		
		if(isResponse)
		{
			// success
			failedSync = false;
			
			processResponse();
		}
		else
			// failed
			failedSync = true;
		
		// finishedSync is set last, after processResponse, so a poller that sees it true also sees
		// the final response and hasData.
		finishedSync = true;
	}

	@Override
	public void didFailWithError(FlashcardExchangeObject object) 
	{
		// failed
		exchangeObject = object;
		// An error leaves response and hasData as an earlier sync left them.
		isSynchronizing = false;
		failedSync = true;
		finishedSync = true;
	}
	
	public Map<String, Object> getResponse()
	{
		return response;
	}
	
	protected abstract void processResponse();
}
