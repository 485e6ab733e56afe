/*
 * Singleton helper that sends form-encoded POST requests asynchronously and reports results
 * through listener callbacks. Public entry points pass caller headers to handleWithHeaders, which
 * calls handleRequest with an empty-string payload; handleRequest collects form pairs, adds common
 * parameters, builds the HttpPost and runs it on a DownloadTask, and the response text travels
 * back up in a map under the key "result". parseCookie pulls one value out of Set-Cookie headers.
 */
package com.tormevex.user;

import com.tormevex.base.ETApplication;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpHandleListener;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.SwUrlGenerator;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class LoginDataMan extends SuperDataMan {
    private static LoginDataMan loginDataMan;

    private LoginDataMan() {
        super();
    }

    /**
     * Lazily creates the single instance; the null check is repeated inside the class lock so two
     * threads passing the first check together still create only one.
     */
    public static LoginDataMan getLoginDataMan() {
        if (loginDataMan == null) {
            synchronized (LoginDataMan.class) {
                if (loginDataMan == null) {
                    loginDataMan = new LoginDataMan();
                }
            }
        }
        return loginDataMan;
    }

    public void getJsonDatas(final String url, final HttpModuleHandleListener httpModuleHandleListener) {
        // Same as getJsonDatasWithHeaders with an empty header map; the converter returns a
        // JSONObject, or null when the text is not valid JSON.
        handleWithHeaders(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                } catch (Exception ex) {
                }
                return object;
            }
        });
    }

    public void getJsonDatasWithHeaders(final String url, final Map<String, String> headers, final HttpModuleHandleListener httpModuleHandleListener) {
        handleWithHeaders(url, headers, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                } catch (Exception ex) {
                }
                return object;
            }
        });
    }

    public void handleWithHeaders(final String url, final Map<String, String> headers, final HttpModuleHandleListener httpModuleHandleListener, final IHttpJsonConvert convert) {
        // On failure the listener gets the request header map as its input; on success it gets
        // downloadResponse.getAllHeaders() as input and a map holding the raw response text under
        // "result".
        handleRequest(url, "", headers, new HttpHandleListener() {
            @Override
            public void onFail(String url, String msg) {
                httpModuleHandleListener.onFail(headers, msg);
            }

            @Override
            public void onComplete(String url, DownloadResponse downloadResponse, String json) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("result", json);
                httpModuleHandleListener.onComplete(downloadResponse.getAllHeaders(), map);
            }
        });
    }

    protected void handleRequest(String url, Object data, Map<String, String> headers, final HttpHandleListener httpHandleListener) {
        // With no network the listener fails at once with an empty url and message, and no request
        // is built.
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            httpHandleListener.onFail("", "");
            return;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // A List payload is taken as ready name-value pairs and any other object is turned into
        // pairs by ReflectionUtil; fullRequestParams then works on them, and the SwUrlGenerator
        // parameters are appended last.
        if (data instanceof List) {
            nameValuePairs.addAll((List<NameValuePair>) data);
        } else {
            nameValuePairs.addAll(ReflectionUtil.getPostUrlDataByReflect(data));
        }
        fullRequestParams(nameValuePairs);

        SwUrlGenerator sug = new SwUrlGenerator(ETApplication.getInstance());
        sug.generateParams();
        nameValuePairs.addAll(sug.getValuePairs());

        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Caller headers are set after the default Content-Type, and setHeader replaces an
            // existing header of the same name, so a caller can override it.
            for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
                httpPost.setHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // The request runs on an executor, so the catch below only sees failures while
            // building or submitting it; later outcomes arrive through the DownloadTask listener.
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse downloadResponse) {
                    if (downloadResponse == null) {
                        httpHandleListener.onFail(url, "data is null");
                        return;
                    }
                    String json = HttpResponses.asResponseString(downloadResponse);
                    httpHandleListener.onComplete(url, downloadResponse, json);
                }
            }), new HttpUriRequest[]{httpPost});
        } catch (Exception ex) {
            httpHandleListener.onFail(url, ex.getMessage());
        }
    }

    public String parseCookie(final Header[] cookies, String cookieKey) {
        // Scans headers named exactly "Set-Cookie", splits each value on ";" and returns the text
        // after the first "=" of the first segment starting with the key: "sid=abc; Path=/" with
        // key "sid" yields "abc". Segments after the first keep their leading space, a segment
        // without "=" comes back whole since indexOf gives -1, and null means no match.
        for (Header setCookie : cookies) {
            if (!"Set-Cookie".equals(setCookie.getName())) continue;
            String[] values = setCookie.getValue().split(";");
            for (String s : values) {
                if (s.startsWith(cookieKey)) {
                    int idxEq = s.indexOf("=");
                    return s.substring(idxEq + 1);
                }
            }
        }
        return null;
    }

}
