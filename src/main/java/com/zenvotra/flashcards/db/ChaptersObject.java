/*
 * Plain holder for one chapter as kept in the chapters table: its id, the deck and flashcard it
 * hangs under, its display name and image, its list position, the download time and an update
 * flag. It checks nothing; the Integer ids stay null until set, while hasUpdate is primitive and
 * starts false.
 */
package com.zenvotra.flashcards.db;

/**
 * In-memory form of a chapters row; time is the UTC date the chapter was last downloaded.
 */
public class ChaptersObject {
    protected Integer chapterId;
    protected Integer deckID;
    protected Integer flashcardID;
    protected String name;
    protected String imageUrl;
    /**
     * Integer rather than int, so a chapter with no position holds null, which is distinct from
     * position 0.
     */
    protected Integer sortOrder;
    protected String time;
    /**
     * Primitive and false by default, unlike the Integer fields above, which start null.
     */
    protected boolean hasUpdate;

    public Integer getChapterId() {
        return chapterId;
    }

    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }

    public Integer getDeckID() {
        return deckID;
    }

    public void setDeckID(Integer deckID) {
        this.deckID = deckID;
    }

    public Integer getFlashcardID() {
        return flashcardID;
    }

    public void setFlashcardID(Integer flashcardID) {
        this.flashcardID = flashcardID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
