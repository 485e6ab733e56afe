package com.tormevex.base.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every DataMan: posts requests to the servers and keeps small values in preferences.
 */
public class SuperDataMan {
    public static final String SETTING_2G = "SETTING_2G";
    public static final String SETTING_PLAY_CLOSE = "SETTING_PLAY_CLOSE";
    public static final String SETTING_PLAY_BACKGROUND = "SETTING_PLAY_BACKGROUND";
    public static final String SETTING_PUSH = "SETTING_PUSH";

    private static SharedPreferences getPrefs() {
        // Every value lives in one private preferences file named "etata".
        return ETApplication.getInstance().getSharedPreferences("etata", Context.MODE_PRIVATE);
    }

    /**
     * Every value is kept as text, so it reads back under whatever type the caller's default has.
     */
    public static void savePref(String key, Object value) {
        // commit writes on the calling thread before returning; a null value removes the key.
        getPrefs().edit().putString(key, value == null ? null : String.valueOf(value)).commit();
    }

    /**
     * Reads the value as the default's type (String, Integer, Long, Float or Boolean); the default
     * when the key is missing or its text does not parse as that type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPref(String key, T defaultValue) {
        // For example, a saved true read with default false gives true, but read with default 0 it
        // fails to parse and gives 0.
        String value = getPrefs().getString(key, null);
        if (value == null) return defaultValue;
        try {
            if (defaultValue instanceof Integer) return (T) Integer.valueOf(value);
            if (defaultValue instanceof Long) return (T) Long.valueOf(value);
            if (defaultValue instanceof Float) return (T) Float.valueOf(value);
            // Boolean.valueOf never throws: any text but "true", in any case, reads as false
            // rather than as the default.
            if (defaultValue instanceof Boolean) return (T) Boolean.valueOf(value);
            // Any other default type, or a null default, gets the text itself; the cast is
            // unchecked, so a mismatch fails only at the caller.
            return (T) value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void removePref(String key) {
        getPrefs().edit().remove(key).commit();
    }

    /**
     * Remembers that the user has answered the rating prompt, so it is not shown again.
     */
    public static void setToMarketScores() {
        savePref("market_scores", true);
    }

    /**
     * The parameters every request carries: the app, and who is logged in (UserConfig.loginOpenId).
     */
    protected void fullRequestParams(List<NameValuePair> nameValuePairs) {
        // Added after the caller's pairs, so a caller passing its own product or verCode sends
        // that field twice.
        nameValuePairs.add(new BasicNameValuePair("product", UserConfig.product));
        nameValuePairs.add(new BasicNameValuePair("verCode", String.valueOf(UserConfig.verCode)));
        if (UserConfig.loginOpenId != null) {
            nameValuePairs.add(new BasicNameValuePair("loginOpenId", UserConfig.loginOpenId));
        }
    }

    /**
     * Posts data (a list of NameValuePair, a Map, or a bean whose fields become form fields) to
     * url. The reply body goes through convert; its result, or the failure, reaches the listener
     * on the main thread together with data. A null result counts as a failure.
     */
    public void handle(String url, final Object data, final HttpModuleHandleListener listener, final IHttpJsonConvert convert) {
        // Module requests send no extra headers.
        handleRequest(url, data, new HashMap<String, String>(), new HttpHandleListener() {
            @Override
            public void onFail(String url, String msg) {
                listener.onFail(data, msg);
            }

            @Override
            public void onComplete(String url, DownloadResponse downloadResponse, String json) {
                // convert runs on the main thread, because DownloadTask delivers its reply in
                // onPostExecute.
                Object result = convert.convert(json);
                if (result == null) {
                    // The listener gets data, not the url, so callers tell requests apart by what
                    // they passed in.
                    listener.onFail(data, "data is null");
                } else {
                    listener.onComplete(data, result);
                }
            }
        });
    }

    protected void handleRequest(String url, Object data, Map<String, String> headers, final HttpHandleListener httpHandleListener) {
        // When offline this fails at once, on the calling thread, and no task is started.
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            httpHandleListener.onFail(url, "network is not connected");
            return;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // A List is taken to hold NameValuePairs; anything else becomes form fields through
        // reflection.
        if (data instanceof List) {
            nameValuePairs.addAll((List<NameValuePair>) data);
        } else {
            nameValuePairs.addAll(ReflectionUtil.getPostUrlDataByReflect(data));
        }
        fullRequestParams(nameValuePairs);
        try {
            // A malformed url makes HttpPost throw; the catch below reports it as a failure.
            HttpPost httpPost = new HttpPost(url);
            // Set before the loop, so a Content-Type in headers replaces it.
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpPost.setHeader(header.getKey(), header.getValue());
            }
            // Non-ASCII values, such as Chinese text, are sent as percent-encoded UTF-8 bytes.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse downloadResponse) {
                    // A null reply means the request failed or the status was not 2xx.
                    if (downloadResponse == null) {
                        httpHandleListener.onFail(url, "data is null");
                        return;
                    }
                    httpHandleListener.onComplete(url, downloadResponse, HttpResponses.asResponseString(downloadResponse));
                }
            }), new HttpUriRequest[]{httpPost});
        } catch (Exception ex) {
            // Reported on the calling thread; the message can be null.
            httpHandleListener.onFail(url, ex.getMessage());
        }
    }
}
