/*
 * Process-wide holder for the stat module: the first init stores the application context and app
 * key in static fields, then starts Stats with init followed by checkAndUpload. Later init calls
 * are ignored, even with a different key.
 */
package com.tormevex.stat;

import android.content.Context;

import com.tormevex.base.http.ClientMetadata;

public class StatApplication {
	private static StatApplication application;
	public static String mAppKey;
	private static Context mContext;

	private StatApplication(Context context, String appKey) {
		mContext = context.getApplicationContext();
		mAppKey = appKey;
		Stats.init(mContext);
		Stats.checkAndUpload();
	}

	/**
	 * Uses the stored context, so init must have run first.
	 */
	public static String getClientId() {
		ClientMetadata clientMetadata = ClientMetadata.getInstance(mContext);
		return clientMetadata.getClientId();
	}

	static boolean hasInit() {
		return application != null;
	}

	public static void init(Context ct, String appKey) {
		if (application == null) {
			application = new StatApplication(ct, appKey);
		}
	}

	public String getAppKey() {
		return mAppKey;
	}
	
	
	public static Context getApplicationContext(){
		return  mContext;
	}
}
