/*
 * Implements FetchImage over a Downloader; the callback form starts a new FetchImageTask for each
 * request, so every call runs its own AsyncTask.
 */
package com.youdao.ysdk.network;

public class FetchImageImpl implements FetchImage {

    private Downloader downloader;

    public FetchImageImpl(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public String fetchImage(String url, Object target) {
        return null;
    }

    @Override
    public void fetchImage(String url, Object target, Callback callback) {
        FetchImageTask task = new FetchImageTask(downloader, url, target, callback);
        task.execute();
    }
}
