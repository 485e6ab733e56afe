package com.tormevex.tiku;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One exam menu from the server: a level (category, e.g. "cet4") and a paper kind within it (type,
 * shown as the tab name), with the exams it lists.
 */
public class ExamMenu {

    /**
     * The level, e.g. "cet4"; one level can have several menus, one per type.
     */
    @Expose
    private String category;
    @Expose
    private String type;
    @Expose
    private List<Exam> exams = new ArrayList<Exam>();

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Never null. */
    public List<Exam> getExams() {
        // When the field is null, a new empty list is returned, so additions to it are not stored.
        return exams == null ? new ArrayList<Exam>() : exams;
    }

    public void setExams(List<Exam> exams) {
        this.exams = exams;
    }
}
