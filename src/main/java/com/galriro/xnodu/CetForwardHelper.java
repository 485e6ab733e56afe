/*
 * Opens the listening screen for a category, passing its name as the "name" extra and playing the
 * shared open animation.
 */
package com.galriro.xnodu;

import android.app.Activity;
import android.content.Intent;

public class CetForwardHelper {

	public static void toListenCategoryActivity(Activity activity,String categoryName){
		Intent intent = new Intent(activity, ListenCetActivity.class);
		intent.putExtra("name", categoryName);
		activity.startActivity(intent);

		activity.overridePendingTransition(R.anim.base_open_in_anim,
				R.anim.base_open_out_anim);
	}
	
}
