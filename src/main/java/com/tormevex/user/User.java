/*
 * A plain holder for the signed-in user's profile and login method. Every field carries @Expose,
 * so a Gson built to skip unmarked fields still writes and reads all of them. Sex, city, province,
 * country, unionid and product have setters but no getters here, so this class only fills them and
 * serialises them.
 */
package com.tormevex.user;

import com.google.gson.annotations.Expose;

/**
 * The logged-in user, kept as JSON in the login_user_v2 preference and posted field by field to
 * LoginHandler.
 */
public class User {
    /**
     * A primitive long, so it reads 0 until it is set.
     */
    @Expose
    private long userId;
    @Expose
    private String openId;
    @Expose
    private String nickname;
    /**
     * An int, left at 0 when no value is set.
     */
    @Expose
    private int sex;
    @Expose
    private String city;
    @Expose
    private String province;
    @Expose
    private String country;
    @Expose
    private String headImgUrl;
    @Expose
    private String unionid;
    /**
     * A free-form string; no value is checked here.
     */
    @Expose
    private String loginType;
    @Expose
    private String product;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
