/*
 * Server endpoint constants; TATAERAAPI_URL ends in "?", so callers append query parameters
 * directly.
 */
package com.tormevex.usercredit;

public class URLS {
    public static final String HOST = "http://euser.appservice.example/";

    public static final String projectName = "tataeraapi";

    public static final String TATAERAAPI_URL = HOST + projectName + "/api.s?";

}
