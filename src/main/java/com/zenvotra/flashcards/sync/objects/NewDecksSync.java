/*
 * Fetches newly subscribed decks and reads the reply the same way as the deck list, under a
 * "decks" key.
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

import java.util.Map;

public class NewDecksSync extends SyncObject
{
	public NewDecksSync(Context ctx) 
	{
		super(ctx);
	}
	
	@Override
	public void startSync() 
	{
		if(!isSynchronizing)
		{
			beginSync();
			apiCall.getNewDecks();
		}
	}

	@Override
	protected void processResponse() 
	{
		// If the key is missing, hasData is false and response stays the unwrapped payload.
		if(response.containsKey("decks"))
		{
			response = (Map<String, Object>)response.get("decks");
			hasData = true;
		}
		else
			hasData = false;
	}
}
