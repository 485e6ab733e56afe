/*
 * Reads the device's identifiers once and keeps them in one process-wide instance. getClientId
 * adds a prefix to whichever id it picks, so the server can tell the two kinds apart.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Identifies this device: its IMEI where the phone gives one, else its Android id.
 */
public class ClientMetadata {
    private static ClientMetadata instance;
    private final String imei;
    private final String auid;

    private ClientMetadata(Context context) {
        String deviceId = null;
        // getDeviceId can throw, for example without the phone permission. Any exception leaves
        // deviceId null, which then becomes an empty string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        imei = deviceId == null ? "" : deviceId;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        auid = androidId == null ? "" : androidId;
    }

    public static synchronized ClientMetadata getInstance(Context context) {
        // The instance keeps the application context, so it does not hold an activity alive.
        if (instance == null)
            instance = new ClientMetadata(context.getApplicationContext());
        return instance;
    }

    public String getImei() {
        return imei;
    }

    public String getAuid() {
        return auid;
    }

    public String getClientId() {
        // Example: an empty IMEI and Android id "abc" give "auid:abc"; if both are empty the
        // result is "auid:".
        return TextUtils.isEmpty(imei) ? "auid:" + auid : "imei:" + imei;
    }
}
