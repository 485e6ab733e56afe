/*
 * Downloads one image on an AsyncTask background thread and caches it on external storage under
 * imagesCache, naming the file by the MD5 hex of its URL with a .png suffix. A cached file is
 * returned without downloading; otherwise the Downloader fetches the image with
 * NetworkPolicy.NO_CACHE and saveFile writes it. onPostExecute then runs on the main thread and
 * passes either the path or an error to the callback, together with the caller's tag.
 */
package com.youdao.ysdk.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.youdao.ysdk.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FetchImageTask extends AsyncTask<Void, Void, String> {

    private Downloader downloader;
    private String url;
    private Object tag;
    private FetchImage.Callback callback;

    private Exception exception;
    /**
     * Computed once in the constructor, so the cache file name is the same for every request with
     * the same URL.
     */
    private final String md5Url;

    public FetchImageTask(Downloader downloader, String url, Object tag, FetchImage.Callback callback) {
        this.downloader = downloader;
        this.url = url;
        this.tag = tag;
        this.callback = callback;
        this.md5Url = MD5Utils.getMD5ForString(url);
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!isStorageAvailable()) {
            exception = new IOException("Storage is not available");
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imagesCache/" + md5Url + ".png";
        File file = new File(path);
        // An existing file counts as a cache hit, and its contents are not checked.
        if (file.exists()) {
            return path;
        }

        try {
            Downloader.Response response = downloader.load(Uri.parse(url), NetworkPolicy.NO_CACHE.index);
            if (response.getInputStream() == null) {
                throw new IOException("InputStream is null");
            }

            if (saveFile(response.getInputStream(), new File(path))) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();

            exception = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result with no recorded exception is reported as a generic error.
        if (exception != null) {
            callback.onError(exception, tag);
        } else if (!TextUtils.isEmpty(result)) {
            callback.onSuccess(result, tag);
        } else {
            callback.onError(new Exception("Result is empty..."), tag);
        }
    }

    private boolean isStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private boolean saveFile(InputStream inputStream, File dest) throws IOException {
        OutputStream os = null;
        boolean saved = false;
        try {
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            } else {
                dest.createNewFile();
            }
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int len2;
            while ((len2 = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len2);
            }
            saved = true;
            return true;
        } finally {
            if (os != null) {
                os.close();
            }
            // Deletes the partial file if copying threw, so a failed download leaves no file that
            // a later request would take as a cache hit.
            if (!saved) {
                dest.delete();
            }
        }
    }
}
