/*
 * Fetches the user's favourited decks and narrows response to the "favourited_decks" map when it
 * is present.
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

import com.zenvotra.flashcards.db.User;

import java.util.Map;

public class FavoriteDecksSync extends SyncObject
{
	public FavoriteDecksSync(Context ctx) 
	{
		super(ctx);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void startSync() 
	{
		// Nothing is sent while the stored user name is empty or a request is pending. The flags
		// then keep their earlier values, so finishedSync can stay false for this call.
		if(!"".equals(User.getUserName(context)) && !isSynchronizing)
		{
			beginSync();
			apiCall.getFavoriteDecks(); 
		}
	}

	@Override
	protected void processResponse()
	{
		if(response.containsKey("favourited_decks"))
		{
			response = (Map<String, Object>)response.get("favourited_decks");
			hasData = true;
		}
		else
			hasData = false;
	}
}
