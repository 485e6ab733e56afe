/*
 * Holds a book's id, title and mainImage as parsed from JSON through its @Expose fields; it has
 * getters only.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

public class Book {

    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String mainImage;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMainImage() {
        return mainImage;
    }
}
