/*
 * Thin wrappers over android.util.Log that write debug, warning and error messages under one fixed
 * tag and return Log's byte count.
 */
package com.tormevex.base;

import android.util.Log;

public class ETLog {
    private final static String LOGTAG = "tata";

    public static int d(String msg) {
        // A null throwable makes Log print the message alone.
        return d(msg, null);
    }

    public static int d(String msg, Throwable th) {
        return Log.d(LOGTAG, msg, th);
    }

    public static int w(String msg) {
        return w(msg, null);
    }

    public static int w(String msg, Throwable th) {
        return Log.w(LOGTAG, msg, th);
    }

    public static int e(String msg) {
        return e(msg, null);
    }

    public static int e(String msg, Throwable th) {
        return Log.e(LOGTAG, msg, th);
    }

}
