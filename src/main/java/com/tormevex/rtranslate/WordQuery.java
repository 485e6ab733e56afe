/*
 * Holds one looked-up word with its spellings, meaning, example sentence, news id and query time,
 * mostly as Gson-exposed fields. The spelling getters hide bare bracket placeholders, toSpellStr
 * picks which spelling to show, and the speech URL is built from the word itself.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class WordQuery {
    @Expose
    private String word; //单词

    @Expose
    private String spell;//音标

    @Expose
    private String usSpell;//音标美标

    @Expose
    private String spellUK;// 英标

    @Expose
    private String mean;//翻译
    @Expose
    private Long queryTime;


    @Expose
    private String speakResourceUrl;
    private String date;

    @Expose
    private String sentence;

    private String x;

    private String y;

    /**
     * Returns true only when this word and wq are both present and the two words differ ignoring
     * case; a null word or null wq gives false, and words such as "Run" and "run" also give false.
     */
    public boolean matchPhrase(WordQuery wq) {
        //缺少单词时直接返回false
        if (word == null || wq == null) {
            return false;
        }
        if (!word.equalsIgnoreCase(wq.getWord())) {
            return true;
        }
        return false;
    }

    public String getUsSpell() {
        // A bare "美[]" placeholder with no phonetic inside comes back as an empty string; any
        // other value, null included, is returned unchanged.
        return "美[]".equalsIgnoreCase(usSpell) ? "" : usSpell;
    }

    public String getSpellUK() {
        return spellUK;
    }

    public void setSpellUK(String spellUK) {
        this.spellUK = spellUK;
    }

    public void setUsSpell(String usSpell) {
        this.usSpell = usSpell;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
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

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Prefers the spell field and falls back to the US spelling only when spell is null or empty,
     * so a spell of "英[]" still wins and comes out as an empty string.
     */
    public String toSpellStr() {
        if (TextUtils.isEmpty(spell)) {
            return getUsSpell();
        } else {
            return getSpell();
        }
    }

    public String getSpell() {
        return "英[]".equalsIgnoreCase(spell) ? "" : spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getSpeakResourceUrl() {
        // Derived from word on every call: the word is appended as the audio parameter, followed
        // by type 2.
        return "http://dict.youdao.com/dictvoice?audio=" + word + "&type=2";
    }

    public void setSpeakResourceUrl(String speakResourceUrl) {
        this.speakResourceUrl = speakResourceUrl;
    }

    @Expose
    private Long newsId;

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public Long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
