package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

/**
 * A listening category cell. Items without a category are section headers whose title is set
 * locally; right is the neighbour shown in the same row (local only).
 */
public class ListenCategoryItem {

    @Expose
    private String title;
    /**
     * A null category marks a section header.
     */
    @Expose
    private String category;
    public ListenCategoryItem right;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }
}
