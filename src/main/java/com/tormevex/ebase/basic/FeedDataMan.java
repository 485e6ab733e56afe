/*
 * Sends user feedback text to a remote handler through the inherited handle call, using one lazily
 * created shared instance. The reply body is never read: the converter turns any response into the
 * string "ok" for the listener.
 */
package com.tormevex.ebase.basic;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;

public class FeedDataMan extends SuperDataMan {

    private static FeedDataMan feedDataMan;

    private FeedDataMan() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance.
     */
    public static synchronized FeedDataMan getFeedDataMan() {
        if (feedDataMan == null) {
            feedDataMan = new FeedDataMan();
        }
        return feedDataMan;
    }

    //提交反馈
    public void addFeed(String content, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.service.example/svcapi/api.s?h=FeedBackHandler";
        Feed feed = new Feed();
        feed.setContent(content);
        handle(url, feed, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }
}
