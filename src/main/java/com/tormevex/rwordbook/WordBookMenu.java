package com.tormevex.rwordbook;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A vocabulary list of a level, as the server lists it (code, title); wordBooks holds the group of
 * words picked for one memorising session and is not cached.
 */
public class WordBookMenu implements Serializable {

    @Expose
    private String code;
    @Expose
    private String title;

    private List<WordBook> wordBooks = new ArrayList<WordBook>();

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public List<WordBook> getWordBooks() {
        return wordBooks;
    }

    public void setWordBooks(List<WordBook> wordBooks) {
        this.wordBooks = wordBooks;
    }
}
