package com.youdao.ysdk;

import android.content.Context;

import java.io.File;

/**
 * Holds the kit's context: where it keeps its files, and whether it logs.
 */
public class YSDK {
    private static Context context;
    /**
     * Nothing in this class sets it, so it stays false.
     */
    private static boolean debug = false;

    public static void init(Context ct) {
        // The application context is kept so the static field does not hold an activity.
        context = ct.getApplicationContext();
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * The kit's folder in the app's external files, or in its private files when there is no
     * external storage.
     */
    public static File getDir() {
        // init must run first, since context is null until then.
        File dir = context.getExternalFilesDir("ysdk");
        if (dir == null) dir = new File(context.getFilesDir(), "ysdk");
        // The folder is created on first use.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
