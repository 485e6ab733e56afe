/*
 * A tappable view that plays one audio source, a local or online path, on the MediaPlayer supplied
 * by RecognitionDataMan, showing an animated icon and a seconds counter. A click runs playOrStop,
 * which either stops playback or binds this view's listeners to the player and prepares it
 * asynchronously; onPrepared then starts sound, animation and ticking. The player and bindListener
 * are static, so every instance shares them, and starting playback in one view first stops the
 * view that bound last. All UI changes go through mHandler messages. setAudio and setAudioLength
 * must be called before a tap can play anything.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.R;

/**
 * 语音播放器
 */
public class PublishAudioPlayer extends RelativeLayout {
	private ImageView mAudio;
	private TextView mTimer;
	private AnimationDrawable mAudioAnim;
	private IAudioPlayerActionListener mActionListener;
	private boolean mIsPlaying = false;
	private long mSeconds = 0;
	private long mAudioLength = 0;
	// 伴随播放的语音文件的本地地址或在线地址
	private String mAudioTarget;
	private boolean mIsOnlineTarget;
	/**
	 * Static and shared by every instance; reassigned from RecognitionDataMan on each bind.
	 */
	private static MediaPlayer mediaPlayer2;

	/**
	 * The stop callback of the instance that bound last, so stopping from any view resets that
	 * view's icon and timer.
	 */
	private static MediaBindListener bindListener;

	private static final int MSG_UPDATE_TIME = 1;
	private static final int MSG_STOP_ANIM = 2;
	private static final int MSG_START_ANIM = 3;
	private static final int MSG_RESET_TIME = 4;

	public PublishAudioPlayer(Context context) {
		super(context);
		init();
	}

	public PublishAudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 设置背景
		setBackgroundResource(R.drawable.ic_publish_player_bg);
		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_audio_player, this, true);
		mAudio = (ImageView) findViewById(R.id.audio);
		mTimer = (TextView) findViewById(R.id.timer);

		// 播放动画
		mAudioAnim = (AnimationDrawable) mAudio.getDrawable();
		// Keeps the icon on a still frame until playback starts.
		mAudioAnim.stop();

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playOrStop();

			}
		});
	}

	/**
	 * Points the shared player's callbacks at this instance and makes this view the one
	 * bindListener resets.
	 */
	private void bindPlayer() {
		mediaPlayer2 = RecognitionDataMan.getDataMan().getMediaPlayer();

		mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A completion is treated as an end of playback only if playback got past position
				// 0.
				if (mp.getCurrentPosition() > 0) {

					if (bindListener != null)
						bindListener.stop();

				}
			}
		});
		mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Set before MSG_UPDATE_TIME is sent, because the tick handler only counts while
				// mIsPlaying is true.
				mIsPlaying = true;
				mediaPlayer2.start();
				mHandler.sendEmptyMessage(MSG_START_ANIM);
				mHandler.sendEmptyMessage(MSG_UPDATE_TIME);

				// 通知监听者，播放已经开始
				IAudioPlayerActionListener l = mActionListener;
				if (l != null) {
					l.onAudioPlay();
				}

			}
		});
		mediaPlayer2.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (bindListener != null)
					bindListener.stop();
				Log.e("PublishAudioPlayer", "error occured while playing audio");
				// Returning false lets MediaPlayer also call the completion listener, which stops
				// again only if the position is past 0.
				return false;
			}
		});

		bindListener = new MediaBindListener() {
			public void stop() {
				mIsPlaying = false;
				mHandler.sendEmptyMessage(MSG_STOP_ANIM);
				mHandler.sendEmptyMessage(MSG_RESET_TIME);
				// 通知监听者，播放已经停止
				IAudioPlayerActionListener l = mActionListener;
				if (l != null) {
					l.onAudioStop();
				}
			}
		};
	}

	/**
	 * 刷新UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_UPDATE_TIME reposts itself every 1000 ms while playing, so a 3-second clip shows
			// 1", 2", 3" and then stays at 3".
			switch (msg.what) {
			case MSG_UPDATE_TIME:
				if (mIsPlaying) {
					increateTime();
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);

				}
				break;

			case MSG_STOP_ANIM:
				// Reloading the resource gives a fresh drawable on its first frame, so mAudioAnim
				// must be re-read or MSG_START_ANIM would start the replaced one.
				mAudio.setImageResource(R.anim.anim_player_voice);
				mAudioAnim = (AnimationDrawable) mAudio.getDrawable();
				mAudioAnim.stop();
				break;

			case MSG_START_ANIM:
				mAudioAnim.start();
				break;

			case MSG_RESET_TIME:
				// mIsPlaying is already false here, so the full length is shown again.
				setAudioLength(mAudioLength);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 播放和停止按钮的点击监听.
	 */
	private synchronized void playOrStop() {
		if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
			// Listeners are cleared before stopping so no callback from this player fires during
			// the stop; the UI reset is done by bindListener directly.
			mediaPlayer2.setOnPreparedListener(null);
			mediaPlayer2.setOnErrorListener(null);
			mediaPlayer2.setOnCompletionListener(null);
			stop();
			if (bindListener != null)
				bindListener.stop();
		} else {
			// Resets whichever view played last before this view takes over the player.
			if (bindListener != null)
				bindListener.stop();

			mSeconds = 0;
			try {
				bindPlayer();
				// reset returns the player to the idle state that setDataSource requires.
				mediaPlayer2.reset();
				mediaPlayer2.setDataSource(mAudioTarget);

				// Playback starts only in onPrepared, after preparation finishes.
				mediaPlayer2.prepareAsync();
			} catch (Exception e) {
				System.out.println(e);
				Log.w("player", e);
			}
		}
	}

	/**
	 * 停止mediaplayer.
	 */
	public synchronized void stop() {
		// Only stops the sound; callers reset the UI through bindListener.
		if (mediaPlayer2 != null) {
			mediaPlayer2.stop();
		}

	}

	/**
	 * set audio target file.
	 * 
	 * @param target
	 * @param isOnlineTarget
	 */
	public void setAudio(String target, boolean isOnlineTarget) {
		mAudioTarget = target;
		mIsOnlineTarget = isOnlineTarget;
	}

	private void increateTime() {
		// The counter never passes mAudioLength.
		if (mSeconds < mAudioLength) {
			mSeconds++;
			updateTime(mSeconds);
		}
	}

	private void updateTime(long seconds) {
		// Shows seconds followed by a double quote, e.g. 12".
		mTimer.setText(new StringBuilder(String.valueOf(seconds)).append("\"").toString());
	}

	public void setAudioLength(long seconds) {
		mAudioLength = seconds;
		// While playing, the timer belongs to the tick loop, so the new length is shown only when
		// idle.
		if (!mIsPlaying) {
			updateTime(mAudioLength);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only the Bundle below is saved; the superclass state is not kept.
		super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putLong("seconds", mSeconds);
		bundle.putLong("audioLength", mAudioLength);
		bundle.putBoolean("isPlaying", mIsPlaying);
		bundle.putString("audioTarget", mAudioTarget);
		bundle.putBoolean("isOnlineTarget", mIsOnlineTarget);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(null);
		if (state != null) {
			Bundle b = (Bundle) state;
			mSeconds = b.getLong("seconds");
			mAudioLength = b.getLong("audioLength");
			mIsPlaying = b.getBoolean("isPlaying");
			mAudioTarget = b.getString("audioTarget");
			mIsOnlineTarget = b.getBoolean("isOnlineTarget");
			setAudio(mAudioTarget, mIsOnlineTarget);
			// Shows the restored length only if the restored mIsPlaying flag is false.
			setAudioLength(mAudioLength);
		}
	}

	public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
		mActionListener = l;
	}

	/**
	 * The single callback bindListener uses to return the bound view to its idle state.
	 */
	public interface MediaBindListener {
		public void stop();
	}
}
