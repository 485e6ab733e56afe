// Stand-in for the QQ open SDK: holds the access token, its expiry time and the openid.
package com.tencent.connect.auth;

public class QQToken {

    private String accessToken;
    private long expireTimeMillis;
    private String openId;

    /** expiresIn is the token lifetime in seconds, as a decimal string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0
                && openId != null && openId.length() > 0
                && System.currentTimeMillis() < expireTimeMillis;
    }
}
