package com.tormevex.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormevex.base.ETApplication;

/**
 * Short toasts shown with the application context. Some callers toast from worker threads, so
 * those calls are handed to the main thread.
 */
public class ToastUtils {

    public static void show(final String text) {
        // A Toast needs a thread with a Looper. Off the main thread the call is reposted, and it
        // then passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        // The application context is used, so a toast never holds on to a finished activity.
        Toast.makeText(ETApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /** The context argument is not needed; the application context is used. */
    public static void show(Context context, String text) {
        show(text);
    }
}
