package com.tormevex.base.http;

/**
 * Result of a module request, called on the main thread. input is what the caller handed in
 * with the request; datas is what its converter made of the reply (of type T where the caller names it).
 */
public interface HttpModuleHandleListener<T> {
    public void onComplete(Object input, T datas);

    /**
     * Also called when the converter returns null, with the message "data is null".
     */
    public void onFail(Object input, String msg);
}
