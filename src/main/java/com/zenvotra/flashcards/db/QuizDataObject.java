/*
 * Holds one quizdata row in memory: the deck, chapter and last question ids, the completion and
 * in-progress flags, a time value, a retry count, a previous average and the user id. QuizData
 * fills it from the table and reads its getters when saving or updating.
 */
package com.zenvotra.flashcards.db;

public class QuizDataObject {
    protected Integer questionId;
    protected boolean completed;
    protected Integer deckId;
    protected Integer chapterId;
    protected long time;
    /**
     * retries and previousAverage start at 0 and 0.0f rather than null, so a new object can be
     * saved without setting them. The Integer ids and userId start as null.
     */
    protected Integer retries = 0;
    protected Float previousAverage = 0.0f;
    protected String userId;
    /**
     * Saved as 1 or 0 in the inprogress column, and changed on its own by
     * QuizData.updateQuizProgress.
     */
    protected boolean inprogress;
    
    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public Integer getDeckId() {
        return deckId;
    }

    public void setDeckId(Integer deckId) {
        this.deckId = deckId;
    }

    public Integer getChapterId() {
        return chapterId;
    }

    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
    
    public Integer getRetries() {
        return retries;
    }

    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    public Float getPreviousAverage() {
        return previousAverage;
    }

    public void setPreviousAverage(Float previousAverage) {
        this.previousAverage = previousAverage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isInprogress() {
        return inprogress;
    }

    public void setInprogress(boolean inprogress) {
        this.inprogress = inprogress;
    }
}
