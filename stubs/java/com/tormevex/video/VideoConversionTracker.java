// Stand-in for the ad SDK's video conversion reports (start, stop, end, error of a played video):
// there is no ad service here, so nothing is reported.
package com.tormevex.video;

import android.content.Context;

import com.tormevex.sdk.nativeads.NativeResponse;

public class VideoConversionTracker {

    public static void reportVideoStart(NativeResponse response, Context context, int duration, long loadTime, int fullScreen) {
    }

    public static void reportVideoStop(NativeResponse response, Context context, int duration, int position, int fullScreen) {
    }

    public static void reportVideoEnd(NativeResponse response, Context context, int duration, int fullScreen) {
    }

    public static void reportVideoError(NativeResponse response, Context context, int error, int fullScreen) {
    }
}
