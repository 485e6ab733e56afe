/*
 * Computes MD5 digests as lowercase hex strings, either of a string's bytes or of a whole file
 * read through a memory-mapped buffer. Both methods swallow exceptions: the string form then
 * returns its input unchanged, and the file form returns null.
 */
package com.youdao.ysdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Utils {


    public static String getMD5ForString(String val) {
        String m5 = val;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(val.getBytes());
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff and padding to two digits turns each byte into exactly two hex
                // characters, so a digest gives 32 characters; byte -1 becomes ff and byte 10
                // becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }

            m5 = sb.toString();
        } catch (Exception e) {
        }

        return m5;
    }

    public static String getMd5ByFile(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 reads the digest as a positive number, so a first byte of 0x80 or above
            // gives no minus sign.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
