/*
 * Fetches quiz data and unwraps it through "client" and then "flashcards" into response.
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

import java.util.Map;

public class QuizDataSync extends SyncObject
{
	public QuizDataSync(Context ctx) 
	{
		super(ctx);
	}
	
	@Override
	public void startSync() 
	{
		if(!isSynchronizing)
		{
			beginSync();
			apiCall.getQuizData();
		}
	}

	@Override
	protected void processResponse() 
	{
		hasData = false;
		if(response.containsKey("client"))
		{
			// A "client" map that lacks "flashcards" stays in response while hasData remains
			// false.
			response = (Map<String, Object>)response.get("client");
			
			if(response.containsKey("flashcards"))
			{
				response = (Map<String, Object>)response.get("flashcards");
				hasData = true;
			}
		}
		else
			hasData = false;
	}
}
