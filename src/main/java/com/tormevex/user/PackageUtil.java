package com.tormevex.user;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks the package manager about other apps on the device (the QQ and Weibo clients).
 */
public class PackageUtil {

    public static boolean isInstalled(Context context, String packageName) {
        // An app counts as installed when its package info is found.
        return getPkgVersionName(context, packageName) != null;
    }

    /** The installed app's version name, or null when it is not installed. */
    public static String getPkgVersionName(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra info. Only NameNotFoundException is caught.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
