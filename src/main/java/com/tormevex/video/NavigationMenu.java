package com.tormevex.video;

import com.google.gson.annotations.Expose;

/**
 * A video category filter (QueryVideoMenuHandler): its label and the code the videos are queried
 * by. isSelected marks the filter picked on screen and is not stored.
 */
public class NavigationMenu {

    @Expose
    private String code;
    @Expose
    private String category;

    public boolean isSelected;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
