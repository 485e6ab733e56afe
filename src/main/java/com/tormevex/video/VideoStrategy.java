/*
 * Keeps playback options as bits of one int, videoFlag, with a getter and setter per option. The
 * bits are 1 wifi reminder, 2 visible play button, 4 cycle play, 8 voice, 16 background play, 32
 * load cache, 64 visible cache progress and 128 clear screen. All options start off because
 * videoFlag is 0, and subclasses supply loadVideo.
 */
package com.tormevex.video;

import android.content.Context;

public abstract class VideoStrategy {

	int videoFlag = 0;

	public boolean isWifiRemind() {
		return (videoFlag & 1) == 1;
	}

	/**
	 * 是否需要wifi提醒
	 * 
	 * @param flags
	 */
	public void setWifiRemind(boolean flags) {
		// Setting ORs the bit in; clearing ANDs with its complement, e.g. -2 is ~1. Example: 33
		// with the wifi reminder turned off becomes 33 & -2 = 32, keeping load cache set.
		videoFlag = flags ? videoFlag | 1 : videoFlag & -2;
	}

	public void setVisiblePlay(boolean flags) {
		videoFlag = flags ? videoFlag | 2 : videoFlag & -3;
	}

	/**
	 * 是否显示播放按钮，默认是显示但是当开始加载是，自动隐藏，一旦暂停，按钮显示
	 * 
	 * @return
	 */
	public boolean isVisiblePlay() {
		return (videoFlag & 2) == 2;
	}

	/**
	 * 是否循环播放，需要注意的是，当结束是，默认显示到一帧，除非重新播放
	 * 
	 * @return
	 */

	public boolean isCyclePlay() {
		return (videoFlag & 4) == 4;
	}

	public void setCyclePlay(boolean flags) {
		videoFlag = flags ? videoFlag | 4 : videoFlag & 0xfffb;
	}

	public void setPlayVoice(boolean flags) {
		videoFlag = flags ? videoFlag | 8 : videoFlag & -9;
	}

	/**
	 * 是否在播放的时候带有声音 不需要用户是否能外部控制
	 * 
	 * @return
	 */
	public boolean isPlayVoice() {
		return (videoFlag & 8) == 8;
	}

	public boolean isBackPlay() {
		return (videoFlag & 16) == 16;
	}

	public void setBackPlay(boolean flags) {
		videoFlag = flags ? videoFlag | 16 : videoFlag & -17;
	}

	/**
	 * 是否允许缓存加载
	 * 
	 * @param flags
	 */
	public void setLoadCache(boolean flags) {
		videoFlag = flags ? videoFlag | 32 : videoFlag & -33;
	}

	public boolean isLoadCache() {
		return (videoFlag & 32) == 32;
	}

	/**
	 * 显示缓存进度
	 * 
	 * @return
	 */

	public boolean isVisibleCache() {
		return (videoFlag & 64) == 64;
	}

	public void setVisibleCache(boolean flags) {
		videoFlag = flags ? videoFlag | 64 : videoFlag & -65;
	}

	public boolean isClearScreen() {
		return (videoFlag & 128) == 128;
	}

	public void setClearScreen(boolean flags) {
		videoFlag = flags ? videoFlag | 128 : videoFlag & -129;
	}

	public abstract void loadVideo(NativeVideoAd video, VideoPlayView videoPlay,
			Context ctx);

}
