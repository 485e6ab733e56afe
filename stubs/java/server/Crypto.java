// Stand-in server's field encoding: AES/ECB/PKCS5Padding with the app's key, then Base64 (what EncryptUtil undoes).
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    private static final String KEY = "tormevex-etata16";

    private Crypto() {
    }

    /** Encrypts text the way the app's EncryptUtil.decrypt(EncryptUtil.decodeBase64(s)) expects. */
    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
