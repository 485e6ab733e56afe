// Stand-in for the Weibo share SDK: the content of a share (called members only).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
