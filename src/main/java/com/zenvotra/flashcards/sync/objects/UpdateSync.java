/*
 * Asks for the last-updated time of one id and unwraps nothing beyond the shared "_flashcard"
 * envelope.
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

public class UpdateSync extends SyncObject
{
	private String id = null;

	public UpdateSync(Context ctx, String cid) 
	{
		super(ctx);
		
		this.id = cid;
	}

	@Override
	public void startSync() 
	{
		beginSync();
		apiCall.getLastUpdatedTimeForDeck(id); 
	}

	@Override
	protected void processResponse() 
	{
		// Any entry in the unwrapped map counts as data; an empty map gives false.
		if(response.size() > 0)
			hasData = true;  
		else
			hasData = false;
	}
}
