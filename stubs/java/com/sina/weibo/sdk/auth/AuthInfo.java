// Stand-in for the Weibo auth SDK: describes an authorisation request; nothing reads it here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
