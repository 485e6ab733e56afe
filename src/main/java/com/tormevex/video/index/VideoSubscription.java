package com.tormevex.video.index;

import com.google.gson.annotations.Expose;

/**
 * A video channel one can follow: its videos are queried by code, own is 1 when the signed-in
 * user follows it. Rows with id -1 are the category headers the lists insert.
 */
public class VideoSubscription {

    /**
     * Boxed: check for null before comparing with -1, since unboxing a null throws.
     */
    @Expose
    private Integer id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String code;
    @Expose
    private String category;
    @Expose
    private String imgUrl;
    /**
     * Boxed counts are null when absent from the JSON.
     */
    @Expose
    private Integer favorCount;
    @Expose
    private Integer itemCount;
    /**
     * Primitive: absent from the JSON gives 0, not followed.
     */
    @Expose
    private int own;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getFavorCount() {
        return favorCount;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public int getOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }
}
