/*
 * Plain holder for one deck: its id, name, image, product code and list position, plus two flags
 * for whether the deck needs sign-on and whether the user is subscribed. It only stores what its
 * setters are given; the Integer fields stay null and both flags stay false until set.
 */
package com.zenvotra.flashcards.db;

/**
 * In-memory form of a decks row.
 */
public class DecksObject {
    protected Integer id;
    protected String name;
    protected String imageUrl;
    protected String productCode;
    protected Integer sortOrder;
    /**
     * Both flags are primitive and start false, so a deck built without their setters reads as
     * needing no sign-on and not subscribed.
     */
    protected boolean requireSignOn;
    protected boolean subscribed;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isRequireSignOn() {
        return requireSignOn;
    }

    public void setRequireSignOn(boolean requireSignOn) {
        this.requireSignOn = requireSignOn;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
