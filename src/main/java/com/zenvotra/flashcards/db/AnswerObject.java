/*
 * Plain holder for one answer given to a card: the deck, chapter and question it belongs to and
 * the answer flag, plus the time, sync flag and last-question text the offline queue keeps with
 * it. It has no logic of its own, and every field stays null or false until its setter runs.
 */
package com.zenvotra.flashcards.db;

/**
 * One answer to a card; time, hasSynched and lastQuestion are used only by the offline queue.
 */
public class AnswerObject {
    protected Integer deckId;
    protected Integer chapterId;
    protected Integer questionId;
    /**
     * Primitive, so it can never be null and reads false until setAnswer runs.
     */
    protected boolean answer;
    protected String time;
    /**
     * Also primitive, so a new object reads as not yet synched.
     */
    protected boolean hasSynched;
    protected String lastQuestion;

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

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean hasSynched() {
        return hasSynched;
    }

    public void setHasSynched(boolean hasSynched) {
        this.hasSynched = hasSynched;
    }

    public String getLastQuestion() {
        return lastQuestion;
    }

    public void setLastQuestion(String lastQuestion) {
        this.lastQuestion = lastQuestion;
    }
}
