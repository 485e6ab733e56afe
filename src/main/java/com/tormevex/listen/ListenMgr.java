/*
 * Plays listen articles through one shared static MediaPlayer and keeps the current article and
 * its menu's article list in static fields. startPlay records the article and calls
 * loadMenuToPlay, which fills the list from cache or network and then starts ListenService with
 * PLAY_START and the article's mp3 path. play then either plays a local file or streams a URL.
 * When a track completes, the completion listener picks the next article through the play model
 * and calls startPlay again, so playback moves along the list. The other methods read position,
 * progress and remaining time from the player, or seek it.
 */
package com.tormevex.listen;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.tormevex.base.ETApplication;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class ListenMgr {
	public static final String PLAY_START = "play_start";
	public static final String PLAY_PAUSE = "play_pause";
	public static final String PLAY_FILE = "play_file";
	/**
	 * stop() replaces this player, so callers should read the field each time rather than keep a
	 * reference.
	 */
	public static MediaPlayer mp;
	
	public static ListenActicle listenActicle;
	
	/**
	 * Last buffering percent, from 0 to 100, reported for streamed audio.
	 */
	public static int cachePercent;
	
	/**
	 * Article list of the current menu; loaded lazily from cache by the current article's menu id
	 * while null, or set by loadMenuToPlay.
	 */
	private static List<ListenActicle> listenActicles;
	
	private static final MediaPlayer.OnBufferingUpdateListener cacheListener = new MediaPlayer.OnBufferingUpdateListener(){
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			cachePercent = percent;
		}
	};

	static {
		mp = new MediaPlayer();
		mp.setOnBufferingUpdateListener(cacheListener);
	}
	
	/**
	 * Returns the previous article from the current play model, or null when any exception occurs.
	 */
	public static ListenActicle playPrev(){
		ListenActicle la = null;
		try{
			if (listenActicles == null){
				listenActicles = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(listenActicle.getMenuId()));
			}
			ListenPlayModel lpm = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle,listenActicles);
			la = lpm.prev();
		}catch(Exception e){
			
		}
		return la;
	}
	
	/**
	 * Same as playPrev, but moves forward.
	 */
	public static ListenActicle playNext(){
		ListenActicle la = null;
		try{
			if (listenActicles == null){
				listenActicles = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(listenActicle.getMenuId()));
			}
			ListenPlayModel lpm = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle,listenActicles);
			la = lpm.next();
		}catch(Exception e){
			
		}
		return la;
	}
	
	public static List<ListenActicle> getListenActicles (){
		if (listenActicles == null){
			listenActicles = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(listenActicle.getMenuId()));
		}
		return listenActicles;
	}
	
	public static void play(String fileName) {
		MediaPlayer.OnCompletionListener completeListen = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp){
				int start = mp.getCurrentPosition();
				int dura = mp.getDuration();
				// A completion with zero duration, zero position or a duration under 500 ms is
				// ignored, so none of these cases advances to the next track.
				if (dura == 0){
					return;
				}
				float f = ((float)start / (float)dura);
				if (start == 0  || dura < 500){
					return;
				}
				List<ListenActicle> las = getListenActicles();
				
				if (listenActicle != null && las != null){
					ListenPlayModel listenPlayModel = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle,las);
					try{
						ListenActicle la = listenPlayModel.next();
						if (la != null){
							// The next article is saved as the last one listened to before
							// playback moves on to it.
							ListenDataMan.getListenDataMan().saveLastListenActicle(la);
							startPlay(ETApplication.getInstance().getApplicationContext(),la);
						}
					}catch(Exception e){
						
					}
				}
			}
		};
		
		MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	// Streamed sources start only after asynchronous preparation finishes.
            	ListenMgr.mp.start();
            }
        };
		
		try {
			// A local file is prepared synchronously, resumed from the saved position when that is
			// above 0, and started at once; the prepared listener is cleared because it is not
			// needed here.
			if(FileDownload.isExistFile(fileName))
			{
				mp.setDataSource( FileDownload.getFile(fileName));
				mp.prepare();
				int pos = SuperDataMan.getPref("CurrentPosition", 0);
				if (pos > 0){
					mp.seekTo(pos);
				}
				mp.setOnPreparedListener(null);
				mp.setOnCompletionListener(completeListen);
				mp.start();
			}
			else
			{
				// Any other name must be an http or https URL to be streamed; otherwise only a
				// toast is shown.
				if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
					mp.setDataSource(fileName);
					mp.setOnCompletionListener(completeListen);
					
					mp.setOnPreparedListener(preparedListener);
					mp.prepareAsync();
				} else {
					ToastUtils.show("http url error-");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After an error the player is started if it is not playing; an IllegalStateException
			// from that is only logged.
			if (!mp.isPlaying()) {
				try {
					mp.start();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Switching to a different article stops and recreates the player and resets the saved
	 * position to 0, so the new track starts from the beginning; the same article keeps its
	 * position.
	 */
	public static void startPlay(Context context,ListenActicle la){
		if (listenActicle != null && !listenActicle.getId().equals(la.getId())){
			stop();
			SuperDataMan.savePref("CurrentPosition", 0);
		}
		listenActicle = la;
		loadMenuToPlay(la, context);
	}
	
	/**
	 * A file already on disk is only recorded as downloaded. A missing file is recorded and its
	 * download started, but only when DownloadMgr allows downloading.
	 */
	public static void checkCache(Context context, ListenActicle la) {
		String mp3Path = la.getMp3path();
		boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(la);
		if(FileDownload.isExistFile(mp3Path)){
			if(!isDownloaded)
			{
				ListenDataMan.getListenDataMan().saveDownloadListen(la);			
			}
		}else {
			if(DownloadMgr.downloadAllowed(context))
			{
				ListenDataMan.getListenDataMan().saveDownloadListen(la);
				DownloadMgr.getAdAppMgr().startListenDownload(context, la);
			}
		}
	}

	public static void loadMenuToPlay(final ListenActicle la,final Context context) {
		if(la != null)
		{
			// A downloaded article plays locally when its menu's cache has entries; when that
			// cache is empty and there is no network, the article alone becomes the list.
			boolean isDownload = ListenDataMan.getListenDataMan().containDownloadListen(la);
			if(isDownload)
			{
				List<ListenActicle>las = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(la.getMenuId()));
				if(las!=null && las.size()>0)
				{
					listenActicles = las;
					ListenerBrowserActivity.isLocal = true;
					Intent serviceIntent = new Intent(context, ListenService.class);
					serviceIntent.putExtra("type", PLAY_START);
					serviceIntent.putExtra(PLAY_FILE, la.getMp3path());
					context.startService(serviceIntent);
					return;
				}else if(las != null && las.size() == 0 && !AndroidUtils.isNetworkConnected(context))
				{
					// 播放一首未缓存听单的逻辑
					las.add(la);
					listenActicles = las;
					ListenerBrowserActivity.isLocal = true;
					Intent serviceIntent = new Intent(context, ListenService.class);
					serviceIntent.putExtra("type", PLAY_START);
					serviceIntent.putExtra(PLAY_FILE, la.getMp3path());
					context.startService(serviceIntent);
					return;
				}
			}
			// Otherwise, with a network connection, the menu list is fetched and the service
			// starts once it arrives; on failure a toast is shown and nothing plays. With neither
			// a usable cache nor a network, nothing happens.
			if(AndroidUtils.isNetworkConnected(context))
			{
				ListenerBrowserActivity.isLocal = false;
				ListenDataMan.getListenDataMan().listActicleByMenu(la.getMenuId(),new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
						ToastUtils.show("加载专辑信息失败!");
					}

					@Override
					public void onComplete(Object input, Object datas) {
						listenActicles = (List<ListenActicle>) datas;
						
						Intent serviceIntent = new Intent(context, ListenService.class);
						serviceIntent.putExtra("type", PLAY_START);
						serviceIntent.putExtra(PLAY_FILE, la.getMp3path());
						context.startService(serviceIntent);
					}
				});
			}
		}
	}
	
	public static int getPlayPosition(){
		return mp.getCurrentPosition();
	}
	
	public static String getLeftSeconds() {
		int seconds,minutes;
		// When not playing, the article's stored duration is used; while playing, the remaining
		// milliseconds are turned into seconds. For example, duration 185000 and position 20000
		// give 165 seconds, shown as 02:45.
		int interval = listenActicle.getMp3TimeComsume();
		if (mp.isPlaying()) {
			interval = (mp.getDuration() - mp.getCurrentPosition()) / 1000;
		}
		// Values beyond one day in either direction are shown as 00:00.
		if (Math.abs(interval) > (24 * 60 * 60)) {
			return "00:00";
		}

		seconds = (int) (interval % 60);
		minutes = interval / 60;
		return ((minutes < 10 ? "0" + minutes : minutes) + ":" +
                (seconds < 10 ? "0" + seconds : seconds));
	}

	/**
	 * Scales the current position to progressSize: position 30000 of 120000 with size 400 gives
	 * 100. Returns 0 when not playing.
	 */
	public static int getPlayProgress(int progressSize) {
		int pos = mp.getCurrentPosition();
		if (!mp.isPlaying()) {
			return 0;
		}
		int total = mp.getDuration();
		double p = ((double) pos) / total;
		return (int) (progressSize * p);
	}
	
	public static int getPlayCacheProgress(int progressSize) {
		// The integer division runs first: size 400 and 50 percent give 4 * 50 = 200.
		return progressSize / 100 * cachePercent;
	}

	public static boolean isPlaying() {
		return mp.isPlaying();
	}

	public static void stop() {
		// A released player cannot be reused, so a new one is created and the buffering listener
		// attached again.
		mp.stop();
		mp.release();
		mp = new MediaPlayer();
		mp.setOnBufferingUpdateListener(cacheListener);
	}

	public static void playToSeconds(Context context, int time) {
		// time is in seconds, while MediaPlayer seeks in milliseconds.
		mp.seekTo(time * 1000);
	}

	public static void playTo(Context context, int progress) {
		// progress is on a scale of 0 to 400; for example, 100 on a 200000 ms track seeks to 50000
		// ms.
		int pos = (int) ((progress / 400.0) * mp.getDuration());
		mp.seekTo(pos);
	}

	public static void stopPlay(Context context) {
		Intent serviceIntent = new Intent(context, ListenService.class);
		context.stopService(serviceIntent);
	}

	public static void pausePlay(Context context) {
		Intent serviceIntent = new Intent(context, ListenService.class);
		serviceIntent.putExtra("type", PLAY_PAUSE);
		context.stopService(serviceIntent);
	}
}
