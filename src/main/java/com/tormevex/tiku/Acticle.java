package com.tormevex.tiku;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A block of an exam part: a passage, a listening script or a task, with its questions. The type
 * ("听力", "阅读", "选择", "写作", "翻译", or the English words listening, reading, choice, writing,
 * translation) picks the screen that shows it.
 */
public class Acticle implements Serializable {

    @Expose
    private int id;
    @Expose
    private String type;
    @Expose
    private String label;
    @Expose
    private String topic;
    @Expose
    private String content;
    /**
     * Starts empty, but JSON with an explicit null can still set it to null; getQuestions covers
     * that.
     */
    @Expose
    private List<Question> questions = new ArrayList<Question>();

    public boolean isWriting() {
        return isType("writing", "写作");
    }

    public boolean isTranslation() {
        return isType("translation", "翻译");
    }

    public boolean isReading() {
        return isType("reading", "阅读");
    }

    public boolean isListening() {
        return isType("listening", "听力");
    }

    public boolean isChoice() {
        return isType("choice", "选择");
    }

    private boolean isType(String code, String name) {
        // The English code must match whole, ignoring case. The Chinese name only has to be
        // contained, so "阅读理解" counts as reading. A null type matches nothing.
        return type != null && (type.equalsIgnoreCase(code) || type.contains(name));
    }

    /**
     * True when a question has no options to pick from, so its answer is shown in the page instead
     * of in the option pager.
     */
    public boolean notSupportOptions() {
        // One question without options is enough to return true; an article with no questions
        // gives false.
        for (Question q : getQuestions()) {
            if (q.toOptions().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Never null. */
    public List<Question> getQuestions() {
        // When the field is null, a fresh list is returned each time, so additions to it are not
        // kept.
        return questions == null ? new ArrayList<Question>() : questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
