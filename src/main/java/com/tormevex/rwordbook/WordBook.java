/*
 * Carries one word-book entry: the word, meaning, spellings, content, time and news id, plus the
 * isSpecial flag that marks letter header rows inserted for display. Entries compare equal by word
 * ignoring case, and the speech URL getters fall back to a URL derived from the word when none is
 * stored.
 */
package com.tormevex.rwordbook;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WordBook implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String word; //单词
    @Expose
    private String content;//内容
    @Expose
    private Long time;

    private boolean isSpecial;

    @Expose
    private String spell;

    @Expose
    private String means;

    @Expose
    private String line;

    @Expose
    private String x;

    @Expose
    private String y;

    @Expose
    private Long newsId;

    @Expose
    private String spellUS;
    @Expose
    private String speakResourceUrl;

    /**
     * Two entries match when this word is non-null and equals the other's word ignoring case, e.g.
     * "Apple" and "apple"; a null word on this side never matches, and ids and other fields are
     * not compared.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o instanceof WordBook) {
            WordBook wb = (WordBook) o;
            if (word != null && wb != null) {
                flag = word.equalsIgnoreCase(wb.getWord());
            }
        }

        return flag;
    }

    public String getSpellUS() {
        return spellUS;
    }

    public void setSpellUS(String spellUS) {
        this.spellUS = spellUS;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getSpeakResourceUrl() {
        // With no stored URL the address is built from word with type 2; a stored URL is returned
        // as is.
        if (speakResourceUrl == null) {
            return "http://dict.youdao.com/dictvoice?audio=" + word + "&type=2";
        }
        return speakResourceUrl;
    }

    public String getUkSpeakResourceUrl() {
        if (speakResourceUrl == null) {
            // Same fallback as getSpeakResourceUrl but with type 1; once a URL is stored, both
            // getters return that same URL.
            return "http://dict.youdao.com/dictvoice?audio=" + word + "&type=1";
        }
        return speakResourceUrl;
    }

    public void setSpeakResourceUrl(String speakResourceUrl) {
        this.speakResourceUrl = speakResourceUrl;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getMeans() {
        return means;
    }

    public void setMeans(String means) {
        this.means = means;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public void setSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
