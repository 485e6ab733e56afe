package com.tormevex.base.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class HttpResponses {

    /**
     * The body as UTF-8 text; an empty string for no reply.
     */
    public static String asResponseString(DownloadResponse downloadResponse) {
        if (downloadResponse == null) return "";
        try {
            // UTF-8 is always supported, so the catch below never runs in practice.
            return new String(downloadResponse.getByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The body as a JSON object; null when it is not one.
     */
    public static JSONObject asJsonObject(DownloadResponse downloadResponse) {
        try {
            return new JSONObject(asResponseString(downloadResponse));
        } catch (JSONException e) {
            // An empty body, or one that is not an object such as a JSON array, gives null.
            return null;
        }
    }
}
