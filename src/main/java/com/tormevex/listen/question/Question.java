package com.tormevex.listen.question;

import com.google.gson.annotations.Expose;

/**
 * A comprehension question on an article (QueryQuestionsHandler): the question, up to five
 * options, and the number (1 to 5) of the right one.
 */
public class Question {
    @Expose
    private String question;
    @Expose
    private String q1;
    @Expose
    private String q2;
    @Expose
    private String q3;
    @Expose
    private String q4;
    @Expose
    private String q5;
    /**
     * The answer is 1 to 5, naming q1 to q5. An absent answer stays 0, and absent options stay
     * null.
     */
    @Expose
    private int answer;

    public String getQuestion() {
        return question;
    }

    public String getQ1() {
        return q1;
    }

    public String getQ2() {
        return q2;
    }

    public String getQ3() {
        return q3;
    }

    public String getQ4() {
        return q4;
    }

    public String getQ5() {
        return q5;
    }

    public int getAnswer() {
        return answer;
    }
}
