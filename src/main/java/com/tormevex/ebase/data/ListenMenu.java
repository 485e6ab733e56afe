/*
 * Holds a listening album parsed from JSON through its @Expose fields, read through getters.
 * menuName is the only field with a setter, which lets a header entry be given a name in code.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A listening album. Menus without a category are section headers whose menuName is set locally.
 */
public class ListenMenu implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String menuName;
    /**
     * A null category is what marks a section header rather than a real album.
     */
    @Expose
    private String category;
    @Expose
    private String imgUrl;
    @Expose
    private Long num;//文章数
    @Expose
    private Long downloadCount;
    @Expose
    private Long createTime;

    public Long getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getCategory() {
        return category;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Long getNum() {
        return num;
    }

    public Long getDownloadCount() {
        return downloadCount;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
