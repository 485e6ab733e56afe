package com.tormevex.readfollow;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A word hidden on a dictation card: the word itself and its index among the sentence's
 * space-separated words.
 */
public class BlankWord implements Serializable {
    /**
     * Boxed, so it stays null when the server omits it.
     */
    @Expose
    private Integer offset;
    @Expose
    private String content;

    public Integer getOffset() {
        return offset;
    }

    public String getContent() {
        return content;
    }
}
