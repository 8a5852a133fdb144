/*
 * Asks for the last-question data of one id and leaves response unwrapped. hasData only reports
 * whether the reply marks completion.
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

public class ResultsSync extends SyncObject
{
	private String id = null;

	public ResultsSync(Context ctx, String cid) 
	{
		super(ctx);
		
		this.id = cid;
	}

	@Override
	public void startSync() 
	{
		beginSync();
		apiCall.getLastQuestionData(id); 
	}

	@Override
	protected void processResponse() 
	{
		// hasData is true only for a non-empty String. Both "" and a Boolean true give false.
		if(response.containsKey("is_complete") && response.get("is_complete") != null && response.get("is_complete") instanceof String && response.get("is_complete").toString().length() > 0) { 
			hasData = true;
		} else { 
			hasData = false;
		}
	}
}
