package com.tormevex.quanzi;

import com.google.gson.annotations.Expose;

/**
 * One follow: the user (userId) follows the "to" user (toUserId), with each side's name, picture
 * and place. own is 1 when the signed-in user follows the one of the two that the list shows.
 */
public class Friend {
    @Expose
    private Long userId;
    @Expose
    private String userName;
    @Expose
    private String userImageUrl;
    @Expose
    private String place;
    @Expose
    private Long toUserId;
    @Expose
    private String toUserName;
    @Expose
    private String toUserImageUrl;
    @Expose
    private String toUserPlace;
    /**
     * Missing from the JSON, it stays 0.
     */
    @Expose
    private int own;

    /**
     * True only for own == 1; any other value, including a missing one, means not followed.
     */
    public boolean friend() {
        return own == 1;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getPlace() {
        return place;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getToUserImageUrl() {
        return toUserImageUrl;
    }

    public String getToUserPlace() {
        return toUserPlace;
    }
}
