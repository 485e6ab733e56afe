package com.tormevex.base.util;

import android.content.Context;

public class DeviceUtils {

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        // The same as AndroidUtils.isNetworkConnected; any connected network type counts.
        return AndroidUtils.isNetworkConnected(context);
    }
}
