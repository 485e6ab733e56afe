/*
 * Static helpers that open the comment and my-follow-read screens, and apply the shared transition
 * animations.
 */
package com.tormevex.readfollow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FollowReadForwardHelper {

	/**
	 * Sets only the transition, with no enter animation and the shared exit animation; it does not
	 * call finish.
	 */
	public static void finish(Activity activity) {
		activity.overridePendingTransition(0, R.anim.base_open_out_anim);
	}

	/**
	 * Passes fromId as targetId, plus title, source and the whole item; no animation is applied.
	 */
	public static void toFollowReadCommentActivity(Context context, FollowRead fr) {
		Intent in = new Intent(context, FollowReadCommentActivity.class);
		in.putExtra("targetId", fr.getFromId());
		in.putExtra("title", fr.getFromTitle());
		in.putExtra("source", fr.getSource());
		in.putExtra("news", fr);
		context.startActivity(in);
	}

	public static void toMyFollowReadActivity(Activity activity) {
		Intent in = new Intent(activity, MyFollowReadActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}
}
