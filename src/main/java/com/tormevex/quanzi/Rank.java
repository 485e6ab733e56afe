package com.tormevex.quanzi;

import com.google.gson.annotations.Expose;

/**
 * A user's place in the score ranking: name, picture, home and scores.
 */
public class Rank {
    /**
     * Boxed ids may be null. A missing score reads as 0.
     */
    @Expose
    private Long userId;
    @Expose
    private String name;
    @Expose
    private String photoUrl;
    @Expose
    private String home;
    @Expose
    private int scores;

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getHome() {
        return home;
    }

    public int getScores() {
        return scores;
    }
}
