/*
 * Plays audio from a URL on one shared MediaPlayer and tracks progress per URL. startPlayVoice
 * records a PlayData entry and marks the URL as current. It then runs a PlayTask, which prepares
 * the player in the background and starts it on the UI thread. Player callbacks update the entry:
 * onPrepared sets the duration, and completion or error clears currentUrl. getPlayProgress turns
 * the player position into a percentage only for the current URL. A separate map stores a
 * translation string for each URL.
 */
package com.tormevex.base;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.tormevex.base.util.AsyncTasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioMgr {

	private static MediaPlayer mMediaPlayer;

	/**
	 * Lazily built from a bundled raw resource; every playback reuses this one player.
	 */
	public synchronized static MediaPlayer getMediaPlayer() {
		if (mMediaPlayer == null)
			mMediaPlayer = MediaPlayer.create(ETApplication.getInstance(), R.raw.office);
		return mMediaPlayer;
	}
	
	public static class PlayData {
		public String playUrl; 
		public int dura;
		public int playTime;
		
		public PlayData(String playUrl, int dura, int playTime) {
			this.playUrl = playUrl;
			this.dura = dura;
			this.playTime = playTime;
		}
	}
	
	static Map<String, PlayData> playMap = new ConcurrentHashMap<String, AudioMgr.PlayData>();
	private static Map<String, String> audioTranslateMap = new ConcurrentHashMap<String, String>();
	
	public static void putAudioTranslateMap(String url, String translate) {
		if (url != null) {
			audioTranslateMap.put(url, translate);
		}
	}
	
	/**
	 * Returns an empty string, never null, for a null URL or a URL with no entry.
	 */
	public static String getAudioTranlate(String url) {
		String rs = "";
		if (url != null) {
			rs = audioTranslateMap.get(url);
			if (rs == null) {
				rs = "";
			}
		}
		return rs;
	}

	static String currentUrl;
	private static PlayTask mPlayTask;
	public static void stop() {
		if (mPlayTask != null) {
			// cancel(false) lets a prepare in progress finish, but the task then does not reach
			// onPostExecute, so the player is not started.
			mPlayTask.cancel(false);
			mPlayTask = null;
		}
		MediaPlayer mp = getMediaPlayer();
		if (mp != null && mp.isPlaying()) mp.stop();
		
		if (currentUrl != null) {
			playMap.remove(currentUrl);
		}
	}
	

	public static void startPlayVoice(String url, SuccessListener successListener) {
		if (url == null)
			return;
		
		// Duration and time start at 0 until onPrepared fills in the duration.
		playMap.put(url, new PlayData(url, 0, 0));
		currentUrl = url;
		
		try {
			mPlayTask = new PlayTask(url, successListener);
			AsyncTasks.safeExecuteOnExecutor(mPlayTask, new Void[0]);
		} catch (Exception e) {
			Log.d("AudioMgr",
					"fail to fetch data: ", e);
			// If the task could not be run, nothing is current, so getPlayProgress returns -1 for
			// this URL.
			currentUrl = null;
		}
	}

	static class PlayTask extends AsyncTask<Void, Void, Void> {

		String mUrl;
		SuccessListener listener;

		public PlayTask(String url, SuccessListener listener) {
			mUrl = url;
			this.listener = listener;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (this.isCancelled()) {
				onCancelled();
			} else {
				try {
					MediaPlayer mp = getMediaPlayer();
					// Any exception from start is swallowed, and success is still reported to the
					// listener.
					mp.start();
				} catch (Exception ex) {
				}
				if (listener != null)
					listener.success();
			}
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Void doInBackground(Void... v) {
			MediaPlayer mp = getMediaPlayer();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					PlayData currentPlay = playMap.get(mUrl);
					if (currentPlay != null) {
						// On completion, and likewise on error, the elapsed time is set to the
						// full duration.
						currentPlay.playTime = currentPlay.dura;
					}
					if (listener != null)
						listener.playover();

					currentUrl = null;
				}
			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				public boolean onError(MediaPlayer mp, int what, int extra) {
					PlayData currentPlay = playMap.get(mUrl);
					if (currentPlay != null) {
						currentPlay.playTime = currentPlay.dura;
					}

					currentUrl = null;
					return false;
				}
			});
			
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					int dura = mp.getDuration();
					PlayData currentPlay = playMap.get(mUrl);
					if (currentPlay != null) {
						currentPlay.dura = dura;
					}
				}
			});

			try {
				// reset returns the player to the idle state that setDataSource requires, since
				// the player from create is already prepared with the raw resource.
				mp.reset();
				mp.setDataSource(mUrl);
				// Synchronous prepare runs here on the background thread, keeping the network wait
				// off the UI thread.
				mp.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	public interface SuccessListener {
		public void success();
		public void playover();
	}
	
	public static int getPlayProgress(String url) {
		// Returns -1 unless the URL matches the current one, ignoring case.
		if (currentUrl == null || url == null || !currentUrl.equalsIgnoreCase(url))
			return -1;
		PlayData currentPlay = playMap.get(url);
		if (currentPlay != null) {
			// Refreshes the stored time from the player's position in milliseconds. For example,
			// 30000 of 120000 gives 25; with the duration still 0 the result is 0.
			currentPlay.playTime = getMediaPlayer().getCurrentPosition();
			if (currentPlay.dura == 0) {
				return 0;
			} else {
				double d = currentPlay.playTime * 100.0 / currentPlay.dura;
				return (int)d;
			}
		}
		return -1;
	}
}
