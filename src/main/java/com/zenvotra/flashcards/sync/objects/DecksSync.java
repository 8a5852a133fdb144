/*
 * Fetches the deck list and, on success, narrows response to the map under "decks".
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

import java.util.Map;

public class DecksSync extends SyncObject
{
	public DecksSync(Context ctx) 
	{
		super(ctx);
	}
	
	@Override
	public void startSync() 
	{
		if(!isSynchronizing)
		{
			beginSync();
			apiCall.getDecks(); 
		}
	}

	@Override
	protected void processResponse() 
	{
		// Without a "decks" key, response keeps the whole unwrapped payload and hasData is false.
		if(response.containsKey("decks"))
		{
			response = (Map<String, Object>)response.get("decks");
			hasData = true;
		}
		else
			hasData = false;
	}
}
