package com.tormevex.ebase.basic;

/**
 * A feedback message; its fields are posted as form fields by FeedDataMan.addFeed.
 */
public class Feed {

    /**
     * The feedback text; it stays null until set.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
