package com.tormevex.base.util;

public class EToolUtils {

    /**
     * Display label for a content type ("audio"/"listen", "read", "radio", "book", "baike",
     * "followread"), ignoring case; null or any other type gives "未知".
     */
    public static String getTypeLabel(String type) {
        // Calling equalsIgnoreCase on the constant handles a null type without throwing; "LISTEN"
        // and "audio" both give 听力.
        if ("audio".equalsIgnoreCase(type) || "listen".equalsIgnoreCase(type)) {
            return "听力";
        } else if ("read".equalsIgnoreCase(type)) {
            return "阅读";
        } else if ("radio".equalsIgnoreCase(type)) {
            return "电台";
        } else if ("book".equalsIgnoreCase(type)) {
            return "图书";
        } else if ("baike".equalsIgnoreCase(type)) {
            return "百科";
        } else if ("followread".equalsIgnoreCase(type)) {
            return "跟读";
        }
        return "未知";
    }
}
