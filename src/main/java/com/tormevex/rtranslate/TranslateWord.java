package com.tormevex.rtranslate;

/**
 * One example sentence of a word: the sentence and its translation.
 */
public class TranslateWord {

    private String sentence;
    private String means;

    /**
     * Both fields are fixed here; there are no setters.
     */
    public TranslateWord(String sentence, String means) {
        this.sentence = sentence;
        this.means = means;
    }

    public String getSentence() {
        return sentence;
    }

    public String getMeans() {
        return means;
    }
}
