/*
 * Holds the base addresses that request URLs are built from: API and bind endpoints under one host
 * and project path, plus image and feed addresses.
 */
package com.tormevex.quanzi;

public class URLS {

    public static final String projectName = "mainapi";
    public static final String HOST = "http://api.example/";
    public static final String TATAERAAPI_URL = HOST + projectName + "/api.s?";
    public static final String BIND_URL = HOST + projectName + "/bind.s?";

    /**
     * An image id is appended to this prefix.
     */
    public static final String IMG_HOST_URL = "http://img.example/is/image.s?imageId=";

    public static final String FEED_URL = "http://feed.example/ireader/module.s?";


}
