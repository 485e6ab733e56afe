package com.tormevex.quanzi;

import com.google.gson.annotations.Expose;

/**
 * A topic category: its topics are queried by code; topicNum is how many it holds.
 */
public class TopicCategory {
    @Expose
    private Long id;
    /**
     * The key the category's topics are queried by.
     */
    @Expose
    private String code;
    @Expose
    private String title;
    @Expose
    private String imgUrl;
    /**
     * 0 when the server leaves it out.
     */
    @Expose
    private int topicNum;

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getTopicNum() {
        return topicNum;
    }
}
