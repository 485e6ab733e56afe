/*
 * Holds the settings for an AAC player: a target string with a flag marking it as online, an
 * optional callback, an expected bit rate in kbit/s and a decode buffer length in milliseconds.
 * The target and the online flag are fixed at construction. The rate and buffer start at defaults
 * of 60 and 70 and can be changed through setters.
 */
package com.youdao.ysdk.media;

public class AACPlayerConfig {

    private static final int DEFAULT_EXPECTED_KBITSEC_RATE = 60;//bit率
    private static final int DEFAULT_DECODE_BUFFER_CAPACITY_MS = 70;//解码缓冲时长

    private boolean isOnline;
    private String target;
    private AACPlayerCallback playerCallback;
    private int expectedKBitSecRate = DEFAULT_EXPECTED_KBITSEC_RATE;
    private int decodeBufferCapacityMs = DEFAULT_DECODE_BUFFER_CAPACITY_MS;

    /**
     * The callback stays null until setPlayerCallback is called.
     */
    public AACPlayerConfig(String target, boolean isOnlineTarget) {
        this.target = target;
        this.isOnline = isOnlineTarget;
    }

    public boolean isOnlineTarget() {
        return isOnline;
    }

    public String getTarget() {
        return target;
    }

    public int getExpectedKBitSecRate() {
        return expectedKBitSecRate;
    }

    /**
     * 设置期望的bit率。
     * @param expectedKBitSecRate eg 96
     */
    public void setExpectedKBitSecRate(int expectedKBitSecRate) {
        this.expectedKBitSecRate = expectedKBitSecRate;
    }

    public int getDecodeBufferCapacityMs() {
        return decodeBufferCapacityMs;
    }

    /**
     * 设置解码缓冲时长。
     * @param decodeBufferCapacityMs eg 100
     */
    public void setDecodeBufferCapacityMs(int decodeBufferCapacityMs) {
        this.decodeBufferCapacityMs = decodeBufferCapacityMs;
    }

    public AACPlayerCallback getPlayerCallback() {
        return playerCallback;
    }

    public void setPlayerCallback(AACPlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }
}
