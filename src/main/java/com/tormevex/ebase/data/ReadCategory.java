/*
 * Holds a reading category's name and imgUrl, parsed from JSON through its @Expose fields and read
 * through getters only.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReadCategory implements Serializable {

    @Expose
    private String category;
    @Expose
    private String imgUrl;

    public String getCategory() {
        return category;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
