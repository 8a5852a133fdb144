/*
 * Fetches the flashcards of the chapter whose id is given at construction. The reply is unwrapped
 * two levels, first "chapter" and then "flashcards".
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

import java.util.Map;

public class QuestionsSync extends SyncObject
{
	private String id = null;

	public QuestionsSync(Context ctx, String cid) 
	{
		super(ctx);
		
		this.id = cid;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void startSync() 
	{
		if(!isSynchronizing)
		{
			beginSync();
			apiCall.getQuestionsForChapter(id); 
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processResponse()
	{
		// hasData is cleared first, so only the path that reaches "flashcards" sets it.
		hasData = false;
		if(response.containsKey("chapter"))
		{
			// response is replaced before the inner check, so a chapter without "flashcards"
			// leaves response as the chapter map with hasData false.
			response = (Map<String, Object>)response.get("chapter");
			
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
