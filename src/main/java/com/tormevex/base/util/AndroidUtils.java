package com.tormevex.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager's active network, and the app-update version check.
 */
public class AndroidUtils {

    /** True when the active network is connected. */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is still connecting counts as no network.
        return info != null && info.isConnected();
    }

    /** True when any network is connected, mobile data included. */
    public static boolean checkNetwork(Context context) {
        // The same test as isNetworkConnected; the network type is not checked.
        return isNetworkConnected(context);
    }

    /** True when the active network is a connected Wi-Fi network. */
    public static boolean isWifiAccess(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when newVersionCode is above the installed app's version code. */
    public static boolean isUpdate(int newVersionCode, Context context) {
        try {
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Installed 5 and offered 5 gives false; only a higher code counts.
            return newVersionCode > current;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is read as no update.
            return false;
        }
    }

    static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            // A null context reads as no network, not as an error.
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
