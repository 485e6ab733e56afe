/*
 * Process-wide singleton holding video ads by landing-page string, filled by VideoIndexAdapter
 * before it opens the player.
 */
package com.tormevex.video;

import java.util.WeakHashMap;

public class VideoTransitionCache {
	private static VideoTransitionCache videoTransitionCache;
	
	/**
	 * Keys are weak, so an entry can disappear once its landpage string is no longer strongly
	 * referenced elsewhere.
	 */
	private WeakHashMap<String,NativeVideoAd> videoDataMap = new WeakHashMap<String,NativeVideoAd>();
	
	private VideoTransitionCache(){
		
	}

	public static synchronized VideoTransitionCache getVideoTransitionCache() {
		if(videoTransitionCache == null){
			videoTransitionCache = new VideoTransitionCache();
		}
		
		return videoTransitionCache;
	}
	public void put(String landpage,NativeVideoAd nvAd){
		this.videoDataMap.put(landpage, nvAd);
	}
	
	public NativeVideoAd get(String landpage){
		return videoDataMap.get(landpage);
	}
	
}
