package com.tormevex.user;

/**
 * The Weibo app's key and redirect address, used for Weibo sign-in and sharing.
 */
public class LoginConsts {
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * This must match the redirect address registered for the Weibo app.
     */
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
}
