/*
 * Both d methods forward to Log.d and return the count of bytes it wrote.
 */
package com.tormevex.base.util;

import android.util.Log;

/**
 * Debug log under one fixed tag.
 */
public class XiaoYouLog {
    private static final String LOGTAG = "xiaoyou";

    public static int d(String msg) {
        return Log.d(LOGTAG, msg);
    }

    public static int d(String msg, Throwable th) {
        return Log.d(LOGTAG, msg, th);
    }
}
