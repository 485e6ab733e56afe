/*
 * Reads and writes whole text files and builds directory paths. The writers create or truncate the
 * target and return false only when it cannot be opened. The readers return the content as one
 * string in one of three ways: line by line in UTF-8, as a whole byte buffer in UTF-8, or chunk by
 * chunk in the platform charset. The directory helpers join paths with the system file separator
 * and create any missing directories.
 */
package com.tormevex.tiku;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class FileUtil {

    public static boolean writeFileString(String string, String fullPath) {
        PrintWriter pw;
        try {
            // PrintWriter(File) creates or truncates the file and encodes with the platform
            // default charset.
            pw = new PrintWriter(new File(fullPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // PrintWriter records write errors instead of throwing them, so once the file has opened
        // the method returns true.
        pw.print(string);
        pw.flush();
        if (pw != null) {
            pw.close();
        }
        return true;
    }

    public static boolean writeFileString(String string, File file) {
        return writeFileString(string, file.getAbsolutePath());
    }

    public static String getStrByFile(String path, String filename) {

        String result = null;
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            FileInputStream fis = new FileInputStream(new File(path, filename));
            // A missing file or an unsupported charset returns null.
            br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
        } catch (Exception e) {
            return result;
        }

        try {

            String str;
            while ((str = br.readLine()) != null) {
                // Each line gets "\n" appended, so "a\r\nb" reads back as "a\nb\n" and an empty
                // file gives "".
                sb.append(str).append("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns null rather than partial text. The finally block still closes
            // the reader.
            return result;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    public static String getStrByFile(File file) {

        String result = null;
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            // Behaves like the path-and-name overload: null if opening or reading fails.
            FileInputStream fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
        } catch (Exception e) {
            return result;
        }

        try {
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    public static String getStrByFile(String path) {
        return getStrByFile(new File(path));
    }

    /**
     * Collects all bytes and decodes them as UTF-8 at once, so multibyte characters stay intact.
     * The stream is always closed.
     */
    public static String getStrByFile(InputStream is) {

        StringBuffer sb = new StringBuffer();
        byte[] buffer = new byte[100];
        try {

            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The loop ends at end of stream (-1) or on a read that returns 0 bytes.
            while ((len = is.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            sb.append(bos.toString("utf-8"));

        } catch (IOException e) {
            // If reading fails, nothing has been appended yet, so the result is an empty string.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    /**
     * Uses the platform default charset. A missing file yields an empty string.
     */
    public static String getStrByFileNoEncoding(String path) {

        StringBuffer sb = new StringBuffer();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return sb.toString();
        }
        // Each chunk of up to 100 bytes is turned into a String on its own with the default
        // charset.
        byte[] buffer = new byte[100];
        try {

            int len = 0;
            while ((len = fis.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, len));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    public static String mkdirsByPackage(String packagename, String parentpath) {
        String separator = System.getProperty("file.separator");
        String path = null;
        // A null or blank package name creates nothing and returns null.
        if (packagename != null && !packagename.trim().equals("")) {
            // String.replace is literal here, not a regex. With "/" as separator, "com.a.b" under
            // "/sd" becomes "/sd/com/a/b".
            String packagePath = packagename.replace(".", separator);
            path = parentpath + separator + packagePath;

            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return path;
    }

    public static String mkdirByName(String name, String parentpath) {
        String separator = System.getProperty("file.separator");
        String path = parentpath + separator + name;

        File file = new File(path);
        // The path is returned whether or not creating the directories succeeded.
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static boolean writeFileString(String content, String path, String filename) {
        String separator = System.getProperty("file.separator");
        // Joins the path and name with the system separator, so "/sd" and "a.txt" become
        // "/sd/a.txt".
        return writeFileString(content, path + separator + filename);
    }
}
