// Stand-in for the Weibo share SDK: called members only. There is no Weibo client here.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppSupportAPI();

    /** Hands a share request to the Weibo client; false when it could not be sent. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
