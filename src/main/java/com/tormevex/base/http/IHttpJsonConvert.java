package com.tormevex.base.http;

/**
 * Turns a reply body into the object handed to HttpModuleHandleListener.onComplete.
 */
public interface IHttpJsonConvert {
    /**
     * Returning null makes SuperDataMan.handle call onFail instead of onComplete.
     */
    public Object convert(String json);
}
