/*
 * Static helpers that open the video screens from an Activity, each with the same open-in/open-out
 * transition animation. Only toCategoryActicleActivity uses plain startActivity. The others add
 * FLAG_ACTIVITY_NEW_TASK and call startActivityForResult with request code 0, so the caller's
 * onActivityResult cannot tell these screens apart by request code.
 */
package com.tormevex.video;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.video.index.FavorVideoSubcriptionActivity;
import com.tormevex.video.index.MoreVideoSubscriptionActivity;
import com.tormevex.video.index.VideoByCategoryActivity;
import com.tormevex.video.index.VideoBySubscriptionActivity;
import com.tormevex.video.index.VideoTopActivity;
import com.tormevex.video.listen.VideoCategoryActicleActivity;

public class VideoForwardHelper {
	
	public static void toCategoryActicleActivity(Activity activity,String code,String category){
		Intent in = new Intent(activity, VideoCategoryActicleActivity.class);
		
		// The extra keys "code" and "category" must match the keys the target activity reads.
		in.putExtra("code", code); 
		in.putExtra("category", category); 
		activity.startActivity(in);
		// overridePendingTransition has to come right after the start call to replace the default
		// animation for this transition.
		activity.overridePendingTransition(R.anim.base_open_in_anim,
				R.anim.base_open_out_anim);
	}
	
	public static void toVideoTopActivity(Activity activity){
		Intent in = new Intent(activity, VideoTopActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
	}
	
	public static void toFavorVideoSubscriptionActivity(Activity activity){
		Intent in = new Intent(activity, FavorVideoSubcriptionActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
	}
	
	public static void toVideoIndexActivity(Activity activity){
		// VideoIndexActivity calls setResult(RESULT_OK) in onCreate, so this request comes back
		// with RESULT_OK unless that screen sets another result later.
		Intent in = new Intent(activity, VideoIndexActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
	}
	
	public static void toMoreVideoSubscriptionActivity(Activity activity ,String category){
		Intent in = new Intent(activity, MoreVideoSubscriptionActivity.class);
		in.putExtra("category", category);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
		
	}
	
	public static void toVideoBySubcriptionActivity(Activity activity ,String query,String showQuery){
		Intent in = new Intent(activity, VideoBySubscriptionActivity.class);
		in.putExtra("query", query);
		in.putExtra("showQuery", showQuery);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
		
	}
	
	public static void toVideoByCategoryActivity(Activity activity ){
		Intent in = new Intent(activity, VideoByCategoryActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
		
	}
	
}
