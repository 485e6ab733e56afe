/*
 * Reads a whole file into memory at the size the file reports, looping because one read may return
 * fewer bytes than asked.
 */
package com.tormevex.etool.speech;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FucUtil {

    /**
     * The whole file at path, or null when it can't be read.
     */
    public static byte[] readAudioFile(Context context, String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from the length when opened; a file over 2 GB does not fit the
            // int cast.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the stream ends early the loop stops and the rest of the array stays zero.
                if (n < 0) break;
                read += n;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
