/*
 * Encrypts a string with EncrytCompatibleWithiOSUtil and returns it in single-line Base64, paired
 * with a flag that tells whether encryption succeeded.
 */
package com.tormevex.stat;

import android.util.Base64;

import com.tormevex.stat.util.EncrytCompatibleWithiOSUtil;

public class EncryptHelper {

	/**
	 * Gives {ciphertext, "0"} on success; if encryption throws, gives {plain bytes in the platform
	 * charset, "1"}, so callers must read the flag.
	 */
	public static String[] generateEncryptV1(String s) {
		String[] ss;
		try {
			byte[] encrypts = EncrytCompatibleWithiOSUtil.encode(getKey(), s);
			ss = new String[]{getBase64(encrypts), "0"};
		} catch (Exception e) {
			ss = new String[]{getBase64(s.getBytes()), "1"};
		}
		return ss;
	}

	public static String getKey() {
		return "t1234567";
	}

	public static String getBase64(byte[] bts) {
		String base64 = Base64.encodeToString(bts, Base64.NO_WRAP);
		return new StringBuffer(base64).toString();
	}

	/**
	 * Same Base64 as getBase64 but reversed, e.g. bytes of "ABC" give "QUJD" and then "DJUQ".
	 */
	public static String getReverseBase64(byte[] bts) {
		String base64 = Base64.encodeToString(bts, Base64.NO_WRAP);
		return new StringBuffer(base64).reverse().toString();
	}
}
