// Stand-in for the Weibo share SDK: called members only. There is no Weibo client here.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppSupportAPI();
}
