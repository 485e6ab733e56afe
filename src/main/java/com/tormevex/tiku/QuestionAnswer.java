package com.tormevex.tiku;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The user's answer to one question of one exam, stored as JSON by TikuSQLDataMan. For choice
 * questions answer is the picked letter and rightAnswer the question's letter(s); typed answers
 * (writing, translation) have no rightAnswer and never count as wrong.
 */
public class QuestionAnswer implements Serializable {

    @Expose
    private int questionId;
    @Expose
    private int examId;
    @Expose
    private String answer;
    @Expose
    private String rightAnswer;
    @Expose
    private long time;

    /** Whether label is the option the user picked. */
    public boolean isCurrentSelected(String label) {
        // Case and outer blanks are ignored, so " a" matches "A". A null on either side is never
        // selected.
        return answer != null && label != null && answer.trim().equalsIgnoreCase(label.trim());
    }

    /** Whether the picked answer matches the right one; true when there is nothing to compare with. */
    public boolean rightAnswer() {
        // A null or empty rightAnswer counts as right, even when nothing was answered.
        if (TextUtils.isEmpty(rightAnswer)) {
            return true;
        }
        return answer != null && answer.trim().equalsIgnoreCase(rightAnswer.trim());
    }

    /** Whether label is one of the right options. */
    public boolean containAnswer(String label) {
        // This is a substring test, so rightAnswer "ABD" contains label "b". Only label is
        // trimmed, and a blank label is contained in every rightAnswer.
        return rightAnswer != null && label != null && rightAnswer.toUpperCase().contains(label.trim().toUpperCase());
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
