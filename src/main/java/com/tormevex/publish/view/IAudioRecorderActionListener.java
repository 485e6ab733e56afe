/*
 * Callbacks for starting recording, stopping it, and deleting the audio.
 */
package com.tormevex.publish.view;

/**
 * 语音录制操作的监听
 *
 */
public interface IAudioRecorderActionListener {

	void onRecordStart();

	void onRecordStop();

	void onAudioDelete();

}
