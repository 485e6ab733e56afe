// Stand-in for the WeChat open SDK: called members only. There is no WeChat client to talk to here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();
}
