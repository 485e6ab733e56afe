/*
 * Holds a note's text and the id, type and title of the article it came from. Every field has both
 * a getter and a setter, so a note can be filled in code as well as parsed from JSON.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A note on a line of some article: the line text and the article it comes from.
 */
public class Note implements Serializable {

    @Expose
    private String content;
    /**
     * Held as a String, like lineTargetId in BaikeActicle.
     */
    @Expose
    private String targetId;
    @Expose
    private String targetType;
    @Expose
    private String targetTitle;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }
}
