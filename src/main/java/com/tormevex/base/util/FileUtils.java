package com.tormevex.base.util;

import com.tormevex.base.ETApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies a file into the app's private "copies" folder under a new time-stamped name and returns
     * the copy's path, or null when the copy fails.
     */
    public static String copy(String path) {
        File src = new File(path);
        File dir = new File(ETApplication.getInstance().getFilesDir(), "copies");
        // An existing folder is reused. If mkdirs fails there is nowhere to write, so the method
        // returns null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The millisecond prefix keeps repeated copies of a same-named file apart.
        File dest = new File(dir, System.currentTimeMillis() + "_" + src.getName());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // A partly written copy is removed, so a failed call leaves no file behind.
            dest.delete();
            return null;
        }
        return dest.getAbsolutePath();
    }
}
