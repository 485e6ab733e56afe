package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled section of cards; code is the section's type code.
 */
public class TataActicleMenu {

    @Expose
    private String code;
    @Expose
    private String label;
    /**
     * Starts empty, so a section without cards gives an empty list.
     */
    @Expose
    private List<TataActicle> acticles = new ArrayList<TataActicle>();

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public List<TataActicle> getActicles() {
        return acticles;
    }
}
