/*
 * uploadSubmit writes the multipart body by hand and streams it into the request: first one text
 * part per map entry, then one part per file, then the closing boundary. After the body is closed
 * it reads the whole response into a UTF-8 string. The private copy helper moves bytes for both
 * the file upload and the response read. The connection is disconnected in the outer finally
 * whether the call returns or throws.
 */
package com.tormevex.base.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking multipart/form-data upload; call it off the main thread.
 */
public class FileUploadUtil {

    private static final String LINE_END = "\r\n";

    /**
     * POSTs params as form fields and each non-null file as a "file" part, and returns the response
     * body. The server answers with JSON holding "code" ("200" on success) and the uploaded files'
     * URLs as "file0", "file1", ... in the order sent.
     */
    public static String uploadSubmit(String url, Map<String, String> params, File[] files) throws IOException {
        // The boundary is a fixed prefix plus the current milliseconds, and it must match the one
        // named in the Content-Type header below.
        String boundary = "----FileUpload" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // Each text part is a boundary line, its headers, a blank line, then the
                    // value; a null value is sent as an empty field.
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + value + LINE_END).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (files != null) {
                for (File file : files) {
                    if (file == null) {
                        // Null entries in files are skipped, so no part is written for them.
                        continue;
                    }
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                            + "Content-Type: application/octet-stream" + LINE_END + LINE_END)
                            .getBytes(StandardCharsets.UTF_8));
                    // The file is streamed in 8 KB chunks straight into the request rather than
                    // loaded whole, and try-with-resources closes it even when a read fails.
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    // This CRLF ends the file content before the next boundary line.
                    out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The closing boundary carries a trailing "--", marking the end of the body.
            out.write(("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            // For status 400 or higher the error stream is read, so the server's error text is
            // returned instead of getInputStream throwing; a null stream gives "".
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
