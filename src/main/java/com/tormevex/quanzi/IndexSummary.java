/*
 * Holds the home-screen header data (user identity, place, photo, type and several comment and
 * friend counts) as a Gson model. @Expose marks the fields that Gson serializes when it is built
 * to skip unannotated fields. self() tells whether the summary belongs to the current user by
 * comparing userId with selfUserId.
 */
package com.tormevex.quanzi;

import com.google.gson.annotations.Expose;

/**
 * 首页头部信息,
 * 当前用户ID
 * 定位信息
 * 当前用户的头像、名称信息
 * 评论个数
 */
public class IndexSummary {
    @Expose
    private int myCommentCount;
    @Expose
    private int friendCount;
    /**
     * Boxed, so it can be null when absent from the data; self() guards against that.
     */
    @Expose
    private Long userId;
    @Expose
    private int toMyCommentCount;
    @Expose
    private String place;
    @Expose
    private String userName;
    @Expose
    private int type;
    @Expose
    private String userPhotoUrl;
    @Expose
    private int toFriendCount;
    @Expose
    private int personCommentCount;

    /**
     * Primitive, so it defaults to 0 when the data lacks it.
     */
    @Expose
    private long selfUserId;

    /**
     * selfUserId is autoboxed to Long and Long.equals compares values, so userId 42 and selfUserId
     * 42 give true. A null userId gives false.
     */
    public boolean self(){
        return userId!=null&&userId.equals(selfUserId);
    }

    public long getSelfUserId() {
        return selfUserId;
    }

    public void setSelfUserId(long selfUserId) {
        this.selfUserId = selfUserId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public int getMyCommentCount() {
        return myCommentCount;
    }

    public void setMyCommentCount(int myCommentCount) {
        this.myCommentCount = myCommentCount;
    }

    public int getToMyCommentCount() {
        return toMyCommentCount;
    }

    public void setToMyCommentCount(int toMyCommentCount) {
        this.toMyCommentCount = toMyCommentCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getToFriendCount() {
        return toFriendCount;
    }

    public void setToFriendCount(int toFriendCount) {
        this.toFriendCount = toFriendCount;
    }

    public int getPersonCommentCount() {
        return personCommentCount;
    }

    public void setPersonCommentCount(int personCommentCount) {
        this.personCommentCount = personCommentCount;
    }
}
