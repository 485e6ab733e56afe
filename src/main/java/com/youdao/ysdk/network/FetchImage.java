/*
 * Contract for fetching an image by URL for a caller-supplied target object, either returning a
 * path directly or reporting it through a Callback.
 */
package com.youdao.ysdk.network;

public interface FetchImage {

    public String fetchImage(String url, Object target);

    public void fetchImage(String url, Object target, Callback callback);

    public interface Callback {

        public void onSuccess(String path, Object target);

        public void onError(Exception e, Object target);

        /**
         * Ignores both outcomes, for callers that need no result.
         */
        public class EmptyCallback implements Callback {

            @Override
            public void onSuccess(String path, Object target) {
            }

            @Override
            public void onError(Exception e, Object target) {
            }

        }
    }
}
