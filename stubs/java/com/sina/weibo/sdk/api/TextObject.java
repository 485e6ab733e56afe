// Stand-in for the Weibo share SDK: shared text (called members only).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
