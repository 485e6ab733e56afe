package com.tormevex.listen;

import com.google.gson.annotations.Expose;

/**
 * A listening topic (QueryRadioTopicHandler): its title and picture.
 */
public class Topic {
    /**
     * There are no setters: these fields are filled by reflection from the server's JSON.
     */
    @Expose
    private String title;
    @Expose
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
