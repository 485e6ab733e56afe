package com.youdao.ysdk.network;

/**
 * How a Downloader may use its cache.
 */
public enum NetworkPolicy {
    NO_CACHE(1);

    /**
     * The number passed to Downloader.load; NO_CACHE is 1.
     */
    public final int index;

    NetworkPolicy(int index) {
        this.index = index;
    }
}
