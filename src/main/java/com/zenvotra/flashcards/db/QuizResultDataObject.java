/*
 * Carries one quiz's answer counts into QuizResultData.saveQuizResultData, and carries the stored
 * running totals back out of getQuizResultDataForChapterId.
 */
package com.zenvotra.flashcards.db;

public class QuizResultDataObject {
    protected Integer deckId;
    protected Integer chapterId;
    protected Integer questionId;
    /**
     * Every field starts null. saveQuizResultData unboxes both counts and calls toString on deckId
     * and chapterId, so those four must be set before saving.
     */
    protected Integer wrongAnswerCount;
    protected Integer correctAnswerCount;
    /**
     * Filled only when a stored row is read; saveQuizResultData computes the stored total itself
     * and does not read this field.
     */
    protected Integer totalTries;
    protected String userId;
    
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

    public Integer getWrongAnswerCount() {
        return wrongAnswerCount;
    }

    public void setWrongAnswerCount(Integer wrongAnswerCount) {
        this.wrongAnswerCount = wrongAnswerCount;
    }

    public Integer getCorrectAnswerCount() {
        return correctAnswerCount;
    }

    public void setCorrectAnswerCount(Integer correctAnswerCount) {
        this.correctAnswerCount = correctAnswerCount;
    }

    public Integer getTotalTries() {
        return totalTries;
    }

    public void setTotalTries(Integer totalTries) {
        this.totalTries = totalTries;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
