/*
 * Opens an input stream for an AAC source, either from a URL through a URLConnection or from a
 * local file path; the caller owns the returned stream and must close it.
 */
package com.youdao.ysdk.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class AACStreamPicker {

    protected static InputStream getInputStreamFromUrl(String url) throws Exception {
        URL mUrl = new URL(url);
        URLConnection connection = mUrl.openConnection();
        connection.connect();
        return connection.getInputStream();
    }

    protected static InputStream getInputStreamFromFile(String path) throws FileNotFoundException {
        return new FileInputStream(new File(path));
    }

}
