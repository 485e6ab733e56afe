package com.tormevex.base.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool so they do not queue behind each other.
 */
public class AsyncTasks {

    @SafeVarargs
    public static <Params, Progress, Result> void safeExecuteOnExecutor(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        // Tasks run in parallel on the pool, unlike execute(), which runs them one at a time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
