package com.tormevex.tiku;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One choice of a question: its letter (label, e.g. "A") and its text (desc).
 */
public class Option implements Serializable {

    @Expose
    private String label;
    @Expose
    private String desc;

    /**
     * Leaves label and desc null.
     */
    public Option() {
    }

    public Option(String label, String desc) {
        this.label = label;
        this.desc = desc;
    }

    /**
     * Question.toAnswers compares it to the answer ignoring case.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
