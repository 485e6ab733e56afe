/*
 * Declares one method that starts loading a video ad into a play view.
 */
package com.tormevex.video;

import android.content.Context;

public interface VideoLoadModel {
	
	void loadStart(NativeVideoAd video,VideoPlayView videoPlay,Context ctx);
	
}
