/*
 * Sends one quiz answer through saveQuiz and reports only success or failure. processResponse
 * never sets hasData, so callers go by isFailedSync.
 */
package com.zenvotra.flashcards.sync.objects;

import android.content.Context;

public class AnswerSync extends SyncObject
{
	protected String chapterId;
	protected String userAnswer;
	protected String questionId;
	protected String lastQuestion;
	protected String timer;
	/**
	 * deckId and selectedChapterId are not sent with the request; callers read them back through
	 * the getters.
	 */
	protected Integer deckId;
	protected Integer selectedChapterId;


	public Integer getDeckId() 
	{
		return deckId;
	}

	public Integer getSelectedChapterId()
	{
		return selectedChapterId;
	}

	public String getQuestionId() 
	{
		return questionId;
	}

	public AnswerSync(Context ctx, String chapterId, String userAnswer, String questionId, String lastQuestion, 
			String timer, Integer deckId, Integer selectedChapterId) 
	{
		super(ctx);

		this.chapterId = chapterId;
		this.userAnswer = userAnswer;
		this.questionId = questionId;
		this.lastQuestion = lastQuestion;
		this.timer = timer;
		this.deckId = deckId;
		this.selectedChapterId = selectedChapterId;

	}

	@Override
	public void startSync() 
	{
		beginSync();
		// There is no isSynchronizing check here, so each call sends another request even while
		// one is pending.
		apiCall.saveQuiz(chapterId, userAnswer, questionId, lastQuestion, timer); 
	}

	@Override
	protected void processResponse() 
	{
		failedSync = false;
	}
}
