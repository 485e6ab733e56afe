/*
 * Holds a radio's id, name, imgUrl and remark from JSON through its @Expose fields, with getters
 * only; BaikeActicle.radioValue can build one from a card's target map.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Radio implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String name;
    @Expose
    private String imgUrl;
    @Expose
    private String remark;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getRemark() {
        return remark;
    }
}
