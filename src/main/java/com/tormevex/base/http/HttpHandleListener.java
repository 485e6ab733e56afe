package com.tormevex.base.http;

/**
 * Raw result of a request: the reply and its body text, or a failure message.
 */
public interface HttpHandleListener {
    public void onFail(String url, String msg);

    /**
     * From SuperDataMan, json is the body as UTF-8 text and downloadResponse is never null.
     */
    public void onComplete(String url, DownloadResponse downloadResponse, String json);
}
