/*
 * Plain holder for one card: the ids that place it in a deck and a chapter, then two parallel sets
 * of content, one for the question side and one for the answer side, each made of text and image,
 * audio and video URLs, and finally a sort position. Every field is a reference type, so any of
 * them may be null, and nothing here checks that either side has content at all.
 */
package com.zenvotra.flashcards.db;

/**
 * In-memory form of a questions row: the question side and the answer side of one card.
 */
public class QuestionObject {
    protected Integer questionId;
    protected Integer deckId;
    protected Integer chapterId;
    /**
     * The four question-side fields pair one to one with the four answer-side fields further down.
     */
    protected String text;
    protected String imageUrl;
    protected String audioUrl;
    protected String videoUrl;
    /**
     * The answer side, shaped exactly like the question side above; any of these may be null when
     * that side has no such content.
     */
    protected String answerText;
    protected String answerImageUrl;
    protected String answerAudioUrl;
    protected String answerVideoUrl;
    /**
     * Integer, so it may be null; nothing in this class orders cards by it.
     */
    protected Integer sortOrder;

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getAnswerImageUrl() {
        return answerImageUrl;
    }

    public void setAnswerImageUrl(String answerImageUrl) {
        this.answerImageUrl = answerImageUrl;
    }

    public String getAnswerAudioUrl() {
        return answerAudioUrl;
    }

    public void setAnswerAudioUrl(String answerAudioUrl) {
        this.answerAudioUrl = answerAudioUrl;
    }

    public String getAnswerVideoUrl() {
        return answerVideoUrl;
    }

    public void setAnswerVideoUrl(String answerVideoUrl) {
        this.answerVideoUrl = answerVideoUrl;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
