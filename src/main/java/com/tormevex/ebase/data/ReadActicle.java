package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A reading article; rawUrl is its original page, used as the base URL of the content.
 */
public class ReadActicle implements Serializable {
    // Indexed by level, in the order of SystemDataMan's levels.
    private final static String[] LEVELS = {"高中", "四级", "六级", "托福", "雅思", "GRE"};

    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String content;
    @Expose
    private String imgUrl;
    @Expose
    private String rawUrl;
    @Expose
    private Long createTime;
    @Expose
    private String channelLabel;
    /**
     * The index into LEVELS, so 0 is "高中".
     */
    @Expose
    private Integer level;
    /**
     * The word count; null when the server omits it.
     */
    @Expose
    private Integer wordNum;

    /**
     * e.g. level 1 gives "四级"; a missing or unknown level gives "未知".
     */
    public String getLevelStr() {
        // Null is checked before unboxing and both ends of the range are tested, so a bad level
        // never throws.
        if (level == null || level < 0 || level >= LEVELS.length)
            return "未知";
        return LEVELS[level];
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getChannelLabel() {
        return channelLabel;
    }

    public Integer getWordNum() {
        return wordNum;
    }
}
