/*
 * Callbacks told when playback starts and when playback stops.
 */
package com.tormevex.publish.view;

public interface IAudioPlayerActionListener {

	void onAudioPlay();

	void onAudioStop();
}
