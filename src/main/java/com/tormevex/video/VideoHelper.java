/*
 * Saves and restores a playback position per video in preferences, keyed by "video_pos_" plus the
 * MD5 of the URL. A URL never saved reads as 0.
 */
package com.tormevex.video;

import android.content.Context;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.Md5Util;

public class VideoHelper {
	public static final String VIDEO_POSITION_KEY ="video_pos_";

	private static String getVideoPositionKey(String videoUrl){
		String id = Md5Util.MD5(videoUrl);
		return VIDEO_POSITION_KEY+id;
	}
	
	public static int getLastVideoPosition(Context ctx,String videoUrl){
		String key = getVideoPositionKey(videoUrl);
		return SuperDataMan.getPref(key, 0);
	}
	
	public static void saveLastVideoPosition(Context ctx,String videoUrl,int pos){
		String key = getVideoPositionKey(videoUrl);
		SuperDataMan.savePref(key, pos);
	}
	
}
