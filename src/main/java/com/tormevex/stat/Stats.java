package com.tormevex.stat;

import android.content.Context;

/**
 * The one StatisticsManager of the process: records go into its database and are uploaded from
 * there.
 */
public class Stats {
    private static StatisticsManager manager;

    static synchronized void init(Context context) {
        // Synchronized with a null check, so repeated calls keep the first manager.
        if (manager == null)
            manager = new StatisticsManager(context, "tata_stats.db");
    }

    static void checkAndUpload() {
        // A call before init does nothing.
        if (manager != null) manager.checkAndUpload();
    }

    /**
     * Queues one record; false before init or when the queue is full.
     */
    public static boolean push(String json) {
        // The caller gets false and the record is dropped.
        return manager != null && manager.push(json);
    }
}
