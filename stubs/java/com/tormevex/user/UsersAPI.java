// Stand-in for the Weibo users API (users/show) that LoginActivity calls after a Weibo sign-in.
// Weibo sign-in is not rebuilt and there is no Weibo service here: show reports a WeiboException.
package com.tormevex.user;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    public void show(long uid, RequestListener listener) {
        // Calls back at once rather than after a network request.
        listener.onWeiboException(new WeiboException("Weibo user info is not available"));
    }
}
