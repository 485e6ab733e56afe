/*
 * Measures an audio source's duration on a background task using the shared MediaPlayer from
 * AudioMgr, and reports it to an AudioCheckListener on the main thread.
 */
package com.tormevex.readfollow;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.util.AsyncTasks;

public class FollowReadMgr {

	public static void startCheck(String url, AudioCheckListener listener) {

		try {
			CheckTask task = new CheckTask(url, listener);
			AsyncTasks.safeExecuteOnExecutor(task);
		} catch (Exception e) {
			Log.d("AudioMgr", "fail to fetch data: ", e);
		}
	}

	static class CheckTask extends AsyncTask<Void, Void, Void> {
		private String mUrl;
		private AudioCheckListener listener;

		public CheckTask(String url, AudioCheckListener listener) {
			mUrl = url;
			this.listener = listener;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (listener != null) {
				listener.checkAudio(audioLength);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Setting the prepared listener replaces any listener set earlier on the shared
			// player, and reset clears its previous source before the new one is prepared.
			final MediaPlayer mediaPlayer = AudioMgr.getMediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					audioLength = mp.getDuration();
				}
			});

			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mUrl);
				mediaPlayer.prepare();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Written by the prepared callback; it stays 0 if preparation fails or has not reported by
		 * the time onPostExecute runs.
		 */
		int audioLength;
	}

	public interface AudioCheckListener {
		public void checkAudio(int length);
	}
}
