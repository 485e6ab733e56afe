/*
 * Copies a reply's status code, body bytes and headers when it is built, so the caller can close
 * the connection afterwards.
 */
package com.tormevex.base.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * A reply read whole into memory, so it can be used after the connection is closed.
 */
public class DownloadResponse {
    private final int statusCode;
    private final byte[] bytes;
    private final Header[] headers;

    public DownloadResponse(HttpResponse response) throws IOException {
        statusCode = response.getStatusLine().getStatusCode();
        // A reply without an entity gives an empty array, not null, so HttpResponses can decode it
        // without a null check.
        bytes = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
        headers = response.getAllHeaders();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getByteArray() {
        return bytes;
    }

    public Header[] getAllHeaders() {
        return headers;
    }
}
