/*
 * Runs a caller's work through an AsyncTask: background() is called from doInBackground, then
 * postExecute() from onPostExecute unless the task was cancelled. Any exception while starting the
 * task is logged and swallowed, and the listener is then never called.
 */
package com.tormevex.listen;

import android.os.AsyncTask;
import android.util.Log;

import com.tormevex.base.util.AsyncTasks;

public class PlayThreadHelper {
    public static void startPlay(SuccessListener listener) {
        try {
            AsyncTasks.safeExecuteOnExecutor(new PlayTask(listener));
        } catch (Exception e) {
            Log.d("playthreadhelper", "fail to fetch data: ", e);
        }
    }

    static class PlayTask extends AsyncTask<Void, Void, Void> {
        private SuccessListener listener;

        public PlayTask(SuccessListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A cancelled task skips postExecute.
            if (isCancelled()) {
                onCancelled();
            } else {
                listener.postExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            listener.background();
            return null;
        }

        @Override
        protected void onCancelled() {
        }
    }

    public interface SuccessListener {
        void background();
        void postExecute();
    }
}
