package com.tormevex.base.http;

/**
 * Result of a module request, called on the main thread. input is what the caller handed in
 * with the request; datas is what its converter made of the reply.
 */
public interface HttpModuleHandleListener {
    public void onComplete(Object input, Object datas);

    public void onFail(Object input, String msg);
}
