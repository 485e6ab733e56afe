/*
 * Turns the device description built by YDUrlGenerator into form fields. Call generateParams
 * before getValuePairs, which otherwise returns an empty list.
 */
package com.tormevex.base.http;

import android.content.Context;

import com.tormevex.stat.util.YDUrlGenerator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device's description as form fields, for requests that identify the client.
 */
public class SwUrlGenerator {
    private final Context context;
    private final List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

    public SwUrlGenerator(Context context) {
        this.context = context;
    }

    public void generateParams() {
        // Clearing first lets generateParams run again without duplicate fields. getValuePairs
        // returns this same list, so a list it handed out earlier changes as well.
        valuePairs.clear();
        for (Map.Entry<String, String> entry : new YDUrlGenerator(context).generateUrlMap().entrySet()) {
            // Entries with a null value are skipped, because a form field needs a value.
            if (entry.getValue() != null)
                valuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
    }

    public List<NameValuePair> getValuePairs() {
        return valuePairs;
    }
}
