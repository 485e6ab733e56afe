package com.tormevex.stat.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES in CBC mode with PKCS5 padding, the key's bytes serving as the IV too, as the iOS client
 * encrypts.
 */
public class EncrytCompatibleWithiOSUtil {

    public static byte[] encode(String key, String data) throws Exception {
        // The key must give at least 8 UTF-8 bytes. Both DESKeySpec and the 8-byte IV read the
        // first 8 bytes, and fewer throws.
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        // Raw ciphertext whose length is a multiple of 8, e.g. 5 data bytes become 8.
        return cipher.doFinal(data.getBytes("UTF-8"));
    }
}
