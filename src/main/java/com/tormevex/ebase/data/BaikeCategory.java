package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel row of the video index: its display name and its cards.
 */
public class BaikeCategory implements Serializable {

    @Expose
    private String showType;
    /**
     * Holds the row's cards, and starts empty when the reply has none.
     */
    @Expose
    private List<BaikeActicle> baikeIds = new ArrayList<BaikeActicle>();

    /**
     * The channel's display name; null when absent.
     */
    public String showType() {
        return showType;
    }

    public List<BaikeActicle> getBaikeIds() {
        return baikeIds;
    }
}
