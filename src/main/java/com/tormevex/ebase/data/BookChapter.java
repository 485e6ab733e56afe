/*
 * Serializable chapter record whose @Expose fields are the ones Gson reads and writes when it is
 * set to require that annotation; isSelected has none, so it is left out. The record holds three
 * content variants and a plain content field, and getContent falls back to enContent when content
 * is unset.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BookChapter implements Serializable {

    @Expose
    private Long chapter;
    @Expose
    private String name;
    @Expose
    private String contentUrl;
    @Expose
    private String biContent;
    @Expose
    private String chContent;
    @Expose
    private String enContent;
    @Expose
    private String content;
    private boolean isSelected;

    @Expose
    private Integer size;//文件大小


    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }


    /**
     * Divides by 1000, not 1024: a size of 2500 gives "2.50 KB", and a null size gives the
     * placeholder text. The decimal separator follows the default locale.
     */
    public String toBookSizeStr() {
        String s = "";
        if (this.size == null) {
            s = "未知";
        } else {
            double size = this.size / 1000.0;
            s = String.format("%.2f KB", size);
        }
        return s;
    }

    /**
     * Matches on the chapter number only. A null chapter never matches, and a null argument throws
     * when chapter is set.
     */
    public boolean equals(BookChapter bc) {
        if (chapter != null) {
            return chapter.equals(bc.getChapter());
        }
        return false;
    }

    public String getEnContent() {
        return enContent;
    }

    public void setEnContent(String enContent) {
        this.enContent = enContent;
    }

    public String getChContent() {
        return chContent;
    }

    public void setChContent(String chContent) {
        this.chContent = chContent;
    }

    public String getBiContent() {
        return biContent;
    }

    public void setBiContent(String biContent) {
        this.biContent = biContent;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


    /**
     * A null content yields enContent, so a chapter with only enContent set still returns text.
     */
    public String getContent() {
        return content == null ? enContent : content;
    }

    /**
     * enContent is not copied. setContent receives the other chapter's getContent, so a null
     * content there brings over that chapter's enContent as this chapter's content.
     */
    public void initContent(BookChapter chapter) {
        setChContent(chapter.getChContent());
        setBiContent(chapter.getBiContent());
        setContent(chapter.getContent());
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getChapter() {
        return chapter;
    }

    public void setChapter(Long chapter) {
        this.chapter = chapter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
