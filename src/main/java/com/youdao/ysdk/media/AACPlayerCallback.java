package com.youdao.ysdk.media;

/**
 * What an AAC player reports back to the one who configured it.
 */
public interface AACPlayerCallback {
}
