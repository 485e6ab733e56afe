package com.tormevex.base.http;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one request off the main thread and hands the reply, or null when the request failed or
 * the server answered with an error status, to the listener on the main thread.
 */
public class DownloadTask extends AsyncTask<HttpUriRequest, Void, DownloadResponse> {
    private static final int TIME_OUT = 15 * 1000;

    public interface DownloadTaskListener {
        public void onComplete(String url, DownloadResponse downloadResponse);
    }

    private final DownloadTaskListener listener;
    private String url;

    public DownloadTask(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected DownloadResponse doInBackground(HttpUriRequest... requests) {
        // Only the first request is run; any others passed are ignored.
        HttpUriRequest request = requests[0];
        url = request.getURI().toString();
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpClientUtils.setTimeout(client, TIME_OUT);
            DownloadResponse response = new DownloadResponse(client.execute(request));
            // Any status outside 2xx, such as 404 or 302, is reported as null, the same as a
            // failure.
            return response.getStatusCode() / 100 == 2 ? response : null;
        } catch (Exception e) {
            EToolLog.d("fail to fetch " + url, e);
            return null;
        } finally {
            // Runs after the body is read into the DownloadResponse, on success and on failure
            // alike.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(DownloadResponse downloadResponse) {
        // Runs on the main thread, so the listener may touch views.
        listener.onComplete(url, downloadResponse);
    }
}
