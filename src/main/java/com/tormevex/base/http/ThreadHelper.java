/*
 * Hands work to AsyncTask's shared thread pool, either with no result or with the result posted
 * back through a Handler.
 */
package com.tormevex.base.http;

import android.os.Handler;

import android.os.AsyncTask;

/**
 * Runs work off the main thread.
 */
public class ThreadHelper {

    public interface BackThreadListener {
        public void background();
    }

    /**
     * getInput runs in the background; onResult gets its value on the handler's thread.
     */
    public interface ThreadListener {
        public Object getInput();

        public void onResult(Object input);
    }

    public static void run(final BackThreadListener listener) {
        // There is no callback, and background runs on a pool thread, so it must not touch views.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                listener.background();
            }
        });
    }

    public static void run(final ThreadListener listener, final Handler handler) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                // getInput runs on the pool thread, and its value is captured before posting. If
                // getInput throws, nothing is posted and onResult is never called.
                final Object input = listener.getInput();
                handler.post(new Runnable() {
                    public void run() {
                        listener.onResult(input);
                    }
                });
            }
        });
    }
}
