package com.youdao.ysdk.audiorecord;

/**
 * A recorder of the file given to its Builder, stopping by itself after the maximum time.
 */
public class AudioRecorder implements AudioRecord {

    public static class Builder {
        private final String path;
        /**
         * maxTime stays 0 until setMaxTime is called.
         */
        private int maxTime;
        private OnInfoListener onInfoListener;

        /**
         * @param path the file the recording is written to
         */
        public Builder(String path) {
            // The path is fixed once the builder is created.
            this.path = path;
        }

        public Builder setOnInfoListener(OnInfoListener listener) {
            this.onInfoListener = listener;
            return this;
        }

        /**
         * Maximum recording length in milliseconds.
         */
        public Builder setMaxTime(int maxTimeMillis) {
            // One minute is 60000.
            this.maxTime = maxTimeMillis;
            return this;
        }
    }
}
