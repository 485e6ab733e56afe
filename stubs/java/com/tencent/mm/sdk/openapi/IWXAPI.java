// Stand-in for the WeChat open SDK: called members only. There is no WeChat client to talk to here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request to the WeChat client; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
