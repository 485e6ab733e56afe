package com.tormevex.tiku;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One numbered question of an article. Choice questions have options and a letter answer (e.g.
 * "B"); writing and translation questions have no options and a reference text as answer.
 */
public class Question implements Serializable {

    @Expose
    private int id;
    /** The number shown to the user, counted over the whole exam. */
    @Expose
    private int orderId;
    @Expose
    private String topic;
    @Expose
    private List<Option> options = new ArrayList<Option>();
    @Expose
    private String answer;
    @Expose
    private String analyse;
    /** Audio of a listening question (http URL), else empty. */
    @Expose
    private String mp3path;

    /** The article holding this question; set by Part.getQuestions, not cached. */
    public Acticle acticle;

    /** Never null. */
    public List<Option> toOptions() {
        // Unlike getOptions, this never returns null.
        return options == null ? new ArrayList<Option>() : options;
    }

    /**
     * The answer as lines to show: "B. text" for each right option of a choice question, else the
     * reference text itself. Empty when there is no answer.
     */
    public List<String> toAnswers() {
        List<String> rs = new ArrayList<String>();
        // A null or empty answer gives an empty list.
        if (TextUtils.isEmpty(answer)) {
            return rs;
        }
        for (Option option : toOptions()) {
            // Containment, ignoring case: answer "bd" picks options B and D.
            if (option.getLabel() != null && answer.toUpperCase().contains(option.getLabel().toUpperCase())) {
                rs.add(option.getLabel() + ". " + option.getDesc());
            }
        }
        // When no label matches, as with reference texts, the answer is shown whole.
        if (rs.isEmpty()) {
            rs.add(answer);
        }
        return rs;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * May be null; toOptions never is.
     */
    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalyse() {
        return analyse;
    }

    public void setAnalyse(String analyse) {
        this.analyse = analyse;
    }

    public String getMp3path() {
        return mp3path;
    }

    public void setMp3path(String mp3path) {
        this.mp3path = mp3path;
    }
}
