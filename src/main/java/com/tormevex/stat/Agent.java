/*
 * Gathers device and client facts for the stat code: a persisted device id, screen size, OS
 * release, model, Wi-Fi SSID, network class and package name. Each method reads from the Context
 * passed at construction, and clientParams hands the full parameter map over to YDUrlGenerator.
 * The OS release is URL-encoded and the model is filtered to a small character set.
 */
package com.tormevex.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tormevex.stat.util.YDUrlGenerator;

import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

class Agent {
	private static final String TAG = "Agent";
	private Context mContext;

	Agent(Context context) {
		mContext = context;
	}

	String version() {
		return "1.1";
	}

	public Map<String, String> clientParams() {
		YDUrlGenerator ydg = new YDUrlGenerator(mContext);

		Map<String, String> params = ydg.generateUrlMap();

		return params;
	}

	/**
	 * The saved preference value wins, so the telephony id or random UUID chosen on the first call
	 * is reused afterwards; commit writes it synchronously.
	 */
	String imei() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		String deviceId = prefs.getString("deviceId", "");
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telManager.getDeviceId();
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString();
			}
			prefs.edit().putString("deviceId", deviceId).commit();
		}
		return deviceId;

	}

	/**
	 * Width comes first, e.g. "1080x1920".
	 */
	String screen() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return new StringBuilder(String.valueOf(dm.widthPixels)).append("x").append(dm.heightPixels).toString();
	}

	/**
	 * With version() at "1.1" this yields "querysdk.1.1.android".
	 */
	String keyform() {
		return "querysdk" + "." + version() + "." + "android";
	}

	String mid() {
		return encode(Build.VERSION.RELEASE);
	}

	String packageName() {
		return mContext.getPackageName();
	}

	/**
	 * Spaces become underscores and characters other than letters, digits and . _ - / are dropped,
	 * e.g. "SM G900 (EU)" gives "SM_G900_EU".
	 */
	String model() {
		return escapeSource(Build.MODEL);
	}

	/**
	 * A quoted SSID such as "\"Home\"" is unwrapped to Home, and a null SSID becomes the empty
	 * string.
	 */
	String ssid() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// get SSID
		String ssid = wifiInfo.getSSID();
		if (ssid == null) {
			ssid = "";
		} else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;

	}

	/**
	 * Mobile subtypes are bucketed into 2g, 3g or 4g; other subtypes and other connection types
	 * fall back to the system type name, while no manager, no active network or an unknown subtype
	 * gives "unknown".
	 */
	String network() {
		String s = "";
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			s = "unknown";
		} else {
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				s = "unknown";
			} else {
				switch (activeNetInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI: {
					s = "wifi";
				}
					break;
				case ConnectivityManager.TYPE_MOBILE: {
					switch (activeNetInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_EDGE:
						s = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_UMTS:
						s = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						s = "4g";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						s = "unknown";
						break;
					default:
						s = activeNetInfo.getTypeName();
						break;
					}
				}
					break;
				default: {
					s = activeNetInfo.getTypeName();
				}
					break;
				}
			}
		}
		return s;
	}

	private String escapeSource(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			if (c >= 'a' && c <= 'z') {
				sb.append(c);
			} else if (c >= 'A' && c <= 'Z') {
				sb.append(c);
			} else if (c >= '0' && c <= '9') {
				sb.append(c);
			} else if (c == '.' || c == '_' || c == '-' || c == '/') {
				sb.append(c);
			} else if (c == ' ') {
				sb.append('_');
			}
		}
		return sb.toString();
	}

	/**
	 * An encoding exception yields the empty string.
	 */
	private String encode(String value) {
		String s = "";
		try {
			s = URLEncoder.encode(value, "utf-8");
		} catch (Exception ex) {

		}

		return s;
	}
}
