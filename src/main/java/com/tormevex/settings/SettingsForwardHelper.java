/*
 * Starts the settings, about and feedback screens with the shared open-in and open-out animation
 * pair, and opens a URL in an outside viewer. finish only sets the exit animation; closing the
 * activity is left to the caller.
 */
package com.tormevex.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.eappbase.R;

public class SettingsForwardHelper {



	/**
	 * 退出时的转场动画
	 * @param activity
	 */
	public static void finish(Activity activity) {
		// An enter animation of 0 means the incoming screen does not animate and only the leaving
		// one does.
		activity.overridePendingTransition(0, R.anim.base_open_out_anim);
	}

	/**
	 * 去系统设置
	 * @param fromActivity
	 */
	public static void toSettingActivity(Activity fromActivity) {
		Intent in = new Intent(fromActivity, SettingActivity.class);
		fromActivity.startActivity(in);
		// The override applies to the start that was just requested, so it has to follow
		// startActivity.
		fromActivity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}

	/**
	 * 去关于活动
	 * @param fromActivity
	 */
	public static void toFeedActivity(Activity fromActivity) {
		Intent in = new Intent(fromActivity, FeedActivity.class);
		fromActivity.startActivity(in);
		fromActivity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}
	
	/**
	 * 去建议活动
	 * @param fromActivity
	 */
	public static void toFeedToMeActivity(Activity fromActivity) {
		Intent in = new Intent(fromActivity, FeedToMeActivity.class);
		fromActivity.startActivity(in);
		fromActivity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}

	/**
	 * 打开浏览器显示url
	 * @param activity
	 * @param url
	 */
	public static void toExternBrowser(Activity activity, String url) {
	    Intent intent= new Intent();
	    intent.setAction("android.intent.action.VIEW");
	    // Uri.parse does not check the URL; if no installed app handles the view intent,
	    // startActivity throws ActivityNotFoundException.
	    Uri content_url = Uri.parse(url);
	    intent.setData(content_url);
	    activity.startActivity(intent);

	}

}
