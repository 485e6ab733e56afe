// Stand-in for the WeChat open SDK: the base of requests sent to the WeChat client.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
