/*
 * Thin wrappers over android.util.Log that put every message under the "etool" tag.
 */
package com.tormevex.base.http;

import android.util.Log;

public class EToolLog {
    private final static String LOGTAG = "etool";

    public static int d(String msg) {
        return d(msg, null);
    }

    public static int d(String msg, Throwable th) {
        return Log.d(LOGTAG, msg, th);
    }

    public static int w(String msg) {
        return Log.w(LOGTAG, msg);
    }
}
