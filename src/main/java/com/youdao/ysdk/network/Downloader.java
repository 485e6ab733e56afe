package com.youdao.ysdk.network;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches the bytes behind a URI under a NetworkPolicy index.
 */
public interface Downloader {
    /**
     * Throws IOException when loading fails; networkPolicy takes a NetworkPolicy index, such as
     * NO_CACHE's 1.
     */
    Response load(Uri uri, int networkPolicy) throws IOException;

    class Response {
        private final InputStream inputStream;

        public Response(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }
    }
}
