/*
 * Static helpers that start the baike screens with a shared open-in and open-out transition,
 * passing parameters as Intent extras.
 */
package com.tormevex.baike;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.video.R;

public class BaikeForwardHelper {

    /**
     * Only overrides the transition, with no enter animation and the shared exit animation; it
     * does not call activity.finish().
     */
    public static void finish(Activity activity) {
        activity.overridePendingTransition(0, R.anim.base_open_out_anim);
    }
    
    
    
    public static void toBaikeIndexActivity(Activity activity) {
    	Intent in = new Intent(activity, BaikeIndexActivity.class);
    	activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
    
    
    /**
     * Passes a "title" extra to FavoriteBaikeActivity; the overload below starts the same screen
     * without one.
     */
    public static void toFavoriteBaikeActivity(Activity activity,String title) {
    	Intent in = new Intent(activity, FavoriteBaikeActivity.class);
    	in.putExtra("title", title);
    	activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
    public static void toFavoriteBaikeActivity(Activity activity) {
    	Intent in = new Intent(activity, FavoriteBaikeActivity.class);
    	activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

	/**
	 * "type" becomes the channel BaikeCategoryActivity uses for stored rows and the server query,
	 * and "showType" becomes its title text.
	 */
	public static void  toBaikeCategoryActivity(Activity activity,String type,String  showType){
		Intent in = new Intent(activity, BaikeCategoryActivity.class);
		in.putExtra("type", type);
		in.putExtra("showType", showType);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}
}
