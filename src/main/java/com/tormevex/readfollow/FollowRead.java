package com.tormevex.readfollow;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A sentence to follow-read: its English text and Chinese translation, the sample recording at
 * speakUrl lasting speakTime ms, and the item it comes from (source, fromId, fromTitle). digest
 * keys it in the local follow_read table; blankWords are the words a dictation card hides.
 */
public class FollowRead implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String content;
    @Expose
    private String cnContent;
    @Expose
    private String speakUrl;
    /**
     * Length of the sample recording at speakUrl, in milliseconds.
     */
    @Expose
    private Integer speakTime;
    @Expose
    private String source;
    @Expose
    private String fromId;
    @Expose
    private String fromTitle;
    /**
     * Key of this sentence in the local follow_read table.
     */
    @Expose
    private String digest;
    @Expose
    private Long updateTime;
    @Expose
    private Integer commentNum;
    /**
     * The words a dictation card hides. Null when the server sends none.
     */
    @Expose
    private List<BlankWord> blankWords;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCnContent() {
        return cnContent;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public Integer getSpeakTime() {
        return speakTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    /**
     * May be null; callers check before iterating.
     */
    public List<BlankWord> getBlankWords() {
        return blankWords;
    }
}
