package com.tormevex.base.util;

import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.HttpResponses;

import org.json.JSONObject;

public class ProcotolParseUtil {

    /** The response body as a JSON object, or null when it is missing or not a JSON object. */
    public static JSONObject parse(DownloadResponse downloadResponse) {
        try {
            return HttpResponses.asJsonObject(downloadResponse);
        } catch (Exception e) {
            return null;
        }
    }
}
