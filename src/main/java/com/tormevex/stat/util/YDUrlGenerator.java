/*
 * Collects device and app fields into a new map on each call, read from ClientMetadata, Build, the
 * display metrics and the package manager.
 */
package com.tormevex.stat.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tormevex.base.http.ClientMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's description that goes with every report: device, system, screen and app version.
 */
public class YDUrlGenerator {
    private final Context context;

    public YDUrlGenerator(Context context) {
        this.context = context;
    }

    public Map<String, String> generateUrlMap() {
        Map<String, String> params = new HashMap<String, String>();
        ClientMetadata cm = ClientMetadata.getInstance(context);
        params.put("imei", cm.getImei());
        params.put("auid", cm.getAuid());
        params.put("model", Build.MODEL);
        params.put("mid", Build.VERSION.RELEASE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size written as width x height, e.g. "1080x1920".
        params.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        // If the package lookup fails, vendor and version are left out and the map is still
        // returned with the other fields.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("vendor", context.getPackageName());
            params.put("version", info.versionName);
        } catch (Exception e) {
        }
        return params;
    }
}
