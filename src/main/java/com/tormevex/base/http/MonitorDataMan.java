/*
 * Turns each ad impression or click into a JSON record and pushes it onto the stats queue, through
 * one shared instance.
 */
package com.tormevex.base.http;

import com.tormevex.stat.Stats;

import org.json.JSONObject;

/**
 * Counts ad impressions and clicks: each one becomes a stat record.
 */
public class MonitorDataMan {
    private static MonitorDataMan dataMan;

    public static synchronized MonitorDataMan getDataMan() {
        if (dataMan == null)
            dataMan = new MonitorDataMan();
        return dataMan;
    }

    public void transfer(String id, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("kind", "monitor");
            // A null id or type leaves that key out, because JSONObject.put with a null value
            // removes the key.
            json.put("id", id);
            json.put("type", type);
            json.put("time", System.currentTimeMillis());
        } catch (Exception e) {
        }
        Stats.push(json.toString());
    }
}
