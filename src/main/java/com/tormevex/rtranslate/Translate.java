package com.tormevex.rtranslate;

import com.google.gson.annotations.Expose;

/**
 * One entry of the translate history: what was typed or spoken (content, with the recording's path
 * and length in speakUrl and speakTime), its translation (means) and when it was asked.
 */
public class Translate {

    @Expose
    private String content;
    @Expose
    private String means;
    /**
     * Primitive, so it is 0 when absent from the JSON.
     */
    @Expose
    private long createTime;
    @Expose
    private String speakUrl;
    /**
     * Milliseconds, like getSpeakTime; 0 when there is no recording.
     */
    @Expose
    private long speakTime;
    /**
     * There is no setter; only deserialization fills it.
     */
    @Expose
    private String imgUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMeans() {
        return means;
    }

    public void setMeans(String means) {
        this.means = means;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    /** In milliseconds. */
    public long getSpeakTime() {
        return speakTime;
    }

    public void setSpeakTime(long speakTime) {
        this.speakTime = speakTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
