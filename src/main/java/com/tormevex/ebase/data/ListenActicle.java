/*
 * Holds a listening article parsed from JSON through its @Expose fields; only content can be
 * changed afterwards. toTataActicle copies the fields that a card shows into a new TataActicle of
 * type TYPE_LISTEN and keeps this object as that card's target.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A listening article: an mp3 with its text; menuId/menuName name the album it belongs to.
 */
public class ListenActicle implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String imgUrl;
    @Expose
    private String mp3path;
    @Expose
    private int mp3TimeComsume;//秒
    @Expose
    private Long createTime;
    @Expose
    private Long downloadCount;
    @Expose
    private Long menuId;
    @Expose
    private String menuName;
    @Expose
    private String typeName;
    @Expose
    private Integer followRead;//1 跟读

    /**
     * Only the value 1 counts; null or any other number gives false.
     */
    public boolean followRead() {
        return followRead != null && followRead == 1;
    }

    /**
     * Wraps this article in a listen card for the history list.
     */
    public TataActicle toTataActicle() {
        TataActicle ta = new TataActicle();
        // Id and downloadCount are copied only when non-null, so a missing value leaves the card's
        // default and never unboxes null.
        if (id != null)
            ta.setId(id);
        ta.setTitle(title);
        ta.setImgUrl(imgUrl);
        // The album's typeName becomes the card's subtitle.
        ta.setSubtitle(typeName);
        // The long count is narrowed to int for the card's view count.
        if (downloadCount != null)
            ta.setViewTimes(downloadCount.intValue());
        // The card keeps a reference to this article itself, so the card's target and this article
        // are the same object.
        ta.setTarget(this);
        ta.setType(TataActicle.TYPE_LISTEN);
        return ta;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMp3path() {
        return mp3path;
    }

    public int getMp3TimeComsume() {
        return mp3TimeComsume;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getDownloadCount() {
        return downloadCount;
    }

    public Long getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getTypeName() {
        return typeName;
    }
}
