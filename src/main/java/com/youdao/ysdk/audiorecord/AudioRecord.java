package com.youdao.ysdk.audiorecord;

/**
 * A recorder that writes what the microphone hears to a file, reporting events through
 * OnInfoListener.
 */
public interface AudioRecord {

    interface OnInfoListener {
        /**
         * what gives the kind of event and extra its detail.
         */
        void onInfo(int what, int extra);
    }
}
