/*
 * Builds JSON stat records and queues them with Stats.push. doPageStat writes an "event" record at
 * once. A page visit needs doPageStart(context) first and doPageEnd later, which turns the stored
 * start time into a duration. The resume, restart, pause and stop hooks record nothing.
 */
package com.tormevex.stat.graph;

import android.content.Context;

import com.tormevex.stat.Stats;

import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Page and event statistics: a record for each event and each finished page visit (with how long
 * it lasted), queued through Stats for upload.
 */
public class StatGraph {
    /**
     * Weak keys let a context's entry vanish once that context is collected without doPageEnd.
     * Access goes through the class lock, both in the synchronized doPageStart and in the block
     * inside doPageEnd.
     */
    private static final Map<Context, Long> pageStarts = new WeakHashMap<Context, Long>();
    private static String user = "";

    public static void setUser(String openId, String loginType, String nickName) {
        // Stored as "loginType:openId", e.g. "type:abc"; a null openId clears it to the empty
        // string.
        user = openId == null ? "" : loginType + ":" + openId;
    }

    public static synchronized void doPageStart(Context context) {
        pageStarts.put(context, System.currentTimeMillis());
    }

    /**
     * Unlike the one-argument form, this overload stores no start time; it writes an event record
     * at once.
     */
    public static void doPageStart(Context context, String type, String value) {
        doPageStat(context, type, value, null);
    }

    public static void doPageResume(String name, Context context) {
    }

    public static void doPageRestart(Context context) {
    }

    public static void doPagePause(Context context) {
    }

    public static void doPageStop(Context context) {
    }

    public static void doPageEnd(Context context) {
        doPageEnd(context, "", "", null);
    }

    public static void doPageEnd(Context context, String type, String value, Map map) {
        Long start;
        synchronized (StatGraph.class) {
            start = pageStarts.remove(context);
        }
        JSONObject json = record(context, "page_end", type, value, map);
        try {
            // With no matching start, the duration is 0. For example, a start at 1000 ms and an
            // end at 4500 ms give 3500.
            json.put("duration", start == null ? 0 : System.currentTimeMillis() - start);
        } catch (Exception e) {
        }
        Stats.push(json.toString());
    }

    public static void doPageStat(Context context, String type, Object value, Map map) {
        Stats.push(record(context, "event", type, value, map).toString());
    }

    private static JSONObject record(Context context, String kind, String type, Object value, Map map) {
        JSONObject json = new JSONObject();
        try {
            json.put("kind", kind);
            json.put("page", context.getClass().getSimpleName());
            json.put("type", type);
            json.put("value", String.valueOf(value));
            json.put("user", user);
            json.put("time", System.currentTimeMillis());
            if (map != null) json.put("extra", new JSONObject(map));
        } catch (Exception e) {
        }
        return json;
    }
}
