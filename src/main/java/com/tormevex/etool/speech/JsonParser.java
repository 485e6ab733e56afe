/*
 * Joins the first candidate word of each entry of a dictation result into one string, keeping
 * whatever was read before any parse error.
 */
package com.tormevex.etool.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the recogniser's dictation result: {"ws":[{"cw":[{"w":"word"}, ...]}, ...]}, the first
 * candidate of each word, joined.
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            // A null or malformed result, or an entry without "cw", ends the loop; text collected
            // so far is returned. Example: two entries with words "a" and "b" give "ab".
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
        }
        return text.toString();
    }
}
