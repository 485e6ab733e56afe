/*
 * Checks that the WeChat client is installed, then sends it an authorisation request.
 */
package com.tormevex.user;

import com.tormevex.base.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;

/**
 * WeChat sign-in: asks the WeChat client for the user's authorisation.
 */
public class LoginUtils {

    public static void weixinLogin(IWXAPI api) {
        // Nothing is sent without the client; the user is only told to install it.
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("请安装微信再登陆");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user's profile access; state is returned with the response.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        api.sendReq(req);
    }
}
