/*
 * Builds and drives an inline video ad player: init() creates the video surface, close button,
 * bottom control bar, cover image, loading spinner and central play button, and wires every
 * listener. play() and directPlay() hand loading to the ad's strategy. The prepared listener then
 * seeks to the position stored per URL, starts playback and starts a 100 ms refresh loop on
 * myHandler. stop(), completion, close and full screen save or reset that stored position and
 * report to VideoConversionTracker and the optional VideoListener. Horizontal drags seek and
 * vertical drags change the music volume once initVolume() has run. Call setVideoAd() before any
 * playback or click handling, since those paths read mVideoAd without a null check.
 */
package com.tormevex.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.http.EToolLog;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DeviceUtils;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;

public class MediaView extends RelativeLayout {

	/**
	 * Ids exist only so RelativeLayout rules can place children relative to each other: VIDEO_ID
	 * anchors the controller bar, while START_BTN_ID and ENDTIME_TEXT_ID bound the seek bar on
	 * either side.
	 */
	public static final int VIDEO_ID = 1;
	public static final int START_BTN_ID = 2;
	public static final int FULLSCREEN_BTN_ID = 3;
	public static final int ENDTIME_TEXT_ID = 4;
	public static final int STARTTIME_TEXT_ID = 5;
	/**
	 * Message codes for myHandler; PROGRESS_CHANGED is the self-reposting refresh tick.
	 */
	private static final int HIDE_CONTROLER = 1;
	private static final int PROGRESS_CHANGED = 0;
	/**
	 * Works out to 686 ms; it is the delay posted when a seek bar drag ends.
	 */
	private static final int TIME = HIDE_CONTROLER * 686;
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final int GESTURE_MODIFY_VOLUME = 2;
	/**
	 * Drag threshold in dp, converted to pixels on each scroll event; it gates both seek steps and
	 * volume steps.
	 */
	private static final float STEP_VOLUME = 2f;
	private static final float STEP_PROGRESS = 2f;
	private RelativeLayout controller;
	private ProgressBar progressBar;
	private ImageView coverImage;
	private Button playIcon, startBtn, fullScreenBtn, closeBtn;
	private SeekBar skbProgress;
	private TextView startTime, endTime;
	private VideoPlayView videoPlayView;
	private NativeVideoAd mVideoAd;
	private VideoListener videoListener;
	private AudioManager audiomanager;
	private GestureDetector gestureDetector;
	/**
	 * maxVolume is read once in initVolume(); currentVolume is re-read from AudioManager on every
	 * vertical scroll.
	 */
	private int maxVolume, currentVolume;
	/**
	 * Set true by onDown, so only the first onScroll of each touch chooses between seeking and
	 * volume.
	 */
	private boolean firstScroll = false;
	private int GESTURE_FLAG = 0;// 1,调节进度，2，调节音量
	private Handler myHandler;
	/**
	 * Both values are in milliseconds. playerDuration is filled in onPrepared, and the gesture
	 * clamps use it.
	 */
	private long palyerCurrentPosition = 0;
	private long playerDuration = 0;

	Activity attachActivity;// 设置播放activity
	/**
	 * 1 means full screen, 0 inline; passed to every tracker report and used to pick the forced
	 * volume in setVideoSound().
	 */
	int isFullScreen;// 全屏播放标识

	/**
	 * Package-visible; while true, user drags on the seek bar do not seek.
	 */
	boolean isOnline = false;// 是否在线播放
	boolean isPaused = false;// 是否暂停播放

	public MediaView(Context context) {
		super(context);
		init();
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * defStyleRes is not forwarded to the superclass.
	 */
	public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Children are added in drawing order, so coverImage, progressBar and playIcon, added last,
	 * draw over the video and the controller bar.
	 */
	public void init() {
		audiomanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

		this.setBackgroundColor(Color.BLACK);

		// FILL_PARENT is the older name for MATCH_PARENT and has the same value.
		RelativeLayout.LayoutParams matchParentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		matchParentParam.addRule(CENTER_IN_PARENT);
		videoPlayView = new VideoPlayView(getContext());
		videoPlayView.setId(VIDEO_ID);
		videoPlayView.setLayoutParams(matchParentParam);
		addView(videoPlayView);

		closeBtn = new Button(getContext());
		int closeiconWH = DensityUtil.dip2px(getContext(), 36);
		RelativeLayout.LayoutParams closeP = new RelativeLayout.LayoutParams(closeiconWH, closeiconWH);
		closeP.addRule(ALIGN_PARENT_TOP);
		closeP.addRule(ALIGN_PARENT_RIGHT);
		closeBtn.setBackgroundDrawable(Drawables.VIDEO_CLOSE.decodeImage(getContext()));
		closeBtn.setLayoutParams(closeP);
		addView(closeBtn);

		int controllerHeight = DensityUtil.dip2px(getContext(), 40);
		controller = new RelativeLayout(getContext());
		LayoutParams buttomP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, controllerHeight);
		buttomP.addRule(ALIGN_PARENT_LEFT);
		// Pins the controller bar to the bottom edge of the video view.
		buttomP.addRule(ALIGN_BOTTOM, VIDEO_ID);
		controller.setLayoutParams(buttomP);
		controller.setBackgroundDrawable(Drawables.VIDEO_BOTTOM_BG.decodeImage(getContext()));
		addView(controller);

		startBtn = new Button(getContext());
		startBtn.setId(START_BTN_ID);
		int startIconWH = DensityUtil.dip2px(getContext(), 25);
		RelativeLayout.LayoutParams startP = new RelativeLayout.LayoutParams(startIconWH, startIconWH);
		startP.addRule(ALIGN_PARENT_LEFT);
		startP.addRule(CENTER_VERTICAL);
		// setMargins takes raw pixels, not dp, so these gaps shrink on dense screens.
		startP.setMargins(15, 0, 5, 0);
		startBtn.setBackgroundResource(R.drawable.video_btn_play);
		startBtn.setLayoutParams(startP);
		controller.addView(startBtn);

		fullScreenBtn = new Button(getContext());
		fullScreenBtn.setId(FULLSCREEN_BTN_ID);
		int fullWH = DensityUtil.dip2px(getContext(), 25);
		RelativeLayout.LayoutParams fullScreenP = new RelativeLayout.LayoutParams(fullWH, fullWH);
		fullScreenP.addRule(ALIGN_PARENT_RIGHT);
		fullScreenP.addRule(CENTER_VERTICAL);
		fullScreenP.setMargins(5, 0, 15, 0);
		fullScreenBtn.setBackgroundDrawable(Drawables.VIDEO_FULLSCREEN.decodeImage(getContext()));
		// Replaces the drawable set on the previous line, so the resource icon is what shows.
		fullScreenBtn.setBackgroundResource(R.drawable.video_btn_fullscreen);
		fullScreenBtn.setLayoutParams(fullScreenP);
		controller.addView(fullScreenBtn);

		endTime = new TextView(getContext());
		endTime.setId(ENDTIME_TEXT_ID);
		RelativeLayout.LayoutParams endTextTimeP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		endTextTimeP.addRule(CENTER_VERTICAL);
		// The remaining-time text sits just left of the full-screen button.
		endTextTimeP.addRule(LEFT_OF, FULLSCREEN_BTN_ID);
		endTextTimeP.setMargins(8, 0, 22, 0);
		endTime.setText("00:00");
		endTime.setTextColor(Color.WHITE);
		endTime.setTextSize(14);
		endTime.setLayoutParams(endTextTimeP);
		controller.addView(endTime);

		startTime = new TextView(getContext());
		startTime.setId(STARTTIME_TEXT_ID);
		RelativeLayout.LayoutParams startTextTimeP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		startTextTimeP.addRule(CENTER_VERTICAL);
		// startTime is sized and positioned relative to the start button; the seek bar uses the
		// same anchor.
		startTextTimeP.addRule(RIGHT_OF, START_BTN_ID);
		startTextTimeP.setMargins(15, 0, 8, 0);
		startTime.setText("00:00");
		startTime.setTextColor(Color.WHITE);
		startTime.setTextSize(14);
		startTime.setLayoutParams(startTextTimeP);

		skbProgress = new SeekBar(getContext());
		LayoutParams seekbarparams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 30));
		seekbarparams.addRule(RelativeLayout.RIGHT_OF, START_BTN_ID);
		// The seek bar stretches between the start button and the end-time text.
		seekbarparams.addRule(RelativeLayout.LEFT_OF, ENDTIME_TEXT_ID);
		seekbarparams.addRule(CENTER_VERTICAL);
		skbProgress.setIndeterminate(false);
		// Offset is in pixels and lets the thumb extend past the track ends.
		skbProgress.setThumbOffset(50);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		skbProgress.setLayoutParams(seekbarparams);
		controller.addView(skbProgress);

		coverImage = new ImageView(getContext());
		RelativeLayout.LayoutParams coverImageP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		coverImage.setLayoutParams(coverImageP);
		// FIT_XY stretches the cover to fill the view, ignoring aspect ratio.
		coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(coverImage);

		int progressWidth = DensityUtil.dip2px(getContext(), 40);
		progressBar = new ProgressBar(getContext());
		LayoutParams progressParams = new RelativeLayout.LayoutParams(progressWidth, progressWidth);
		progressParams.addRule(CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressParams);
		addView(progressBar);

		playIcon = new Button(getContext());
		int btnWidth = DensityUtil.dip2px(getContext(), 70);
		RelativeLayout.LayoutParams iconP = new RelativeLayout.LayoutParams(btnWidth, btnWidth);
		iconP.addRule(CENTER_IN_PARENT);
		playIcon.setBackgroundDrawable(Drawables.VIDEO_PLAY.decodeImage(getContext()));
		playIcon.setLayoutParams(iconP);
		addView(playIcon);

		playIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});

		coverImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});

		// Seek bar progress is in milliseconds because onPrepared sets its max to the duration.
		// Each tick reposts itself, so the loop runs until stop(), detach or the next onPrepared
		// removes the pending message.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PROGRESS_CHANGED: {
					int i = videoPlayView.getCurrentPosition();
					skbProgress.setProgress(i);
					int j = videoPlayView.getBufferPercentage();
					// Buffer percent is scaled to the bar's range, e.g. max 60000 with 25%
					// buffered gives secondary progress 15000.
					skbProgress.setSecondaryProgress(skbProgress.getMax() * j / 100);

					// Remaining time in whole seconds, shown as i/60 and i%60: duration 200000 and
					// position 75000 give 125, displayed as "02:05".
					i = (videoPlayView.getDuration() - videoPlayView.getCurrentPosition()) / 1000;
					int hour = i / 60;
					int minute = i % 60;
					endTime.setText(String.format("%02d:%02d", hour, minute));

					sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
					break;
				}
				}
				super.handleMessage(msg);
			}
		};

		// 设置监听操作
		fullScreenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fullScreen();
			}
		});

		// Close stops the view, finishes the hosting activity if one is set, and stops full-screen
		// media when full screen. It then stores position 0, so the next play of this URL starts
		// from the beginning.
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stop();

				Context context = getContext();
				// 关闭的时候不保存播放的任何数据
				if (attachActivity != null) {
					attachActivity.finish();
				}

				if (attachActivity != null && isFullScreen == 1) {
					TTVideoActivity.stopMedia();
				}

				VideoHelper.saveLastVideoPosition(context, mVideoAd.getVideoUrl(), 0);
			}
		});

		// One listener serves the start button, the video surface and this view. In clear-screen
		// mode any tap inline goes to full screen. Otherwise taps on the video toggle the
		// controller and close button, and the start button toggles pause.
		OnClickListener onClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoAd.getStrategy().isClearScreen() && isFullScreen == 0) {
					fullScreen();
				} else {
					// && binds tighter than ||, so this reads v == videoPlayView, or playback is
					// running and v is this view.
					if (v == videoPlayView || videoPlayView.isPlaying() && v == MediaView.this) {
						if (controller.getVisibility() == View.INVISIBLE) {
							controller.setVisibility(View.VISIBLE);
							closeBtn.setVisibility(View.VISIBLE);
						} else {
							controller.setVisibility(View.INVISIBLE);
							closeBtn.setVisibility(View.GONE);
						}
					} else if (v == startBtn) {
						clickStartBtn();
					}
				}
			}
		};

		startBtn.setOnClickListener(onClick);
		videoPlayView.setOnClickListener(onClick);
		this.setOnClickListener(onClick);

		// On a playback error the player is released, the play button comes back so the user can
		// retry, and the error is reported with code -1.
		videoPlayView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoPlayView.stopPlayback();
				playIcon.setVisibility(View.VISIBLE);
				VideoConversionTracker.reportVideoError(mVideoAd.getNativeResponse(), getContext(), -1, isFullScreen);

				if (videoListener != null) {
					videoListener.onError(MediaView.this, mVideoAd);
				}

				return false;
			}
		});

		coverImage.setVisibility(View.GONE);
		// Runs once the source is ready. It records duration, restores the saved position, starts
		// playback, hides the loading UI and scales the surface to the screen width.
		videoPlayView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				int dura = videoPlayView.getDuration();
				playerDuration = dura;
				mVideoAd.setDura(dura);
				skbProgress.setMax(dura);
				// e.g. a duration of 95000 ms gives 95 s, shown as "01:35".
				int i = dura / 1000;
				int hour = i / 60;
				int minute = i % 60;
				endTime.setText(String.format("%02d:%02d", hour, minute));

				// The position was stored by fullScreen() or reset to 0 by completion and close,
				// so a switch between inline and full screen resumes where it left off.
				int progress = VideoHelper.getLastVideoPosition(getContext(), mVideoAd.getVideoUrl());
				videoPlayView.seekTo(progress);
				videoPlayView.start();
				startBtn.setBackgroundResource(R.drawable.video_btn_pause);
				// Removing first keeps a single refresh loop alive even if onPrepared fires again,
				// such as on cycle play.
				myHandler.removeMessages(PROGRESS_CHANGED);
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				progressBar.setVisibility(View.GONE);
				videoPlayView.setVisibility(View.VISIBLE);
				controller.setVisibility(View.INVISIBLE);
				playIcon.setVisibility(View.GONE);

				if (videoListener != null) {
					videoListener.onStart(MediaView.this, mVideoAd);
				}

				controller.setVisibility(View.INVISIBLE);
				closeBtn.setVisibility(View.INVISIBLE);

				// 根据播放视频调整屏幕大小
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				int widthPixels = dm.widthPixels;
				int heightPixels = dm.heightPixels;
				int vw = videoPlayView.getVideoWidth();
				int vh = videoPlayView.getVideoHeight();

				int mWidth, mHeight, height;
				mWidth = widthPixels;
				height = heightPixels - 25;
				// Height keeps the video's aspect ratio at full screen width: a 1080 px screen and
				// a 1280x720 video give 1080*720/1280 = 607. The vw > 0 check skips scaling when
				// the size is unknown and avoids dividing by zero.
				if (vw > 0) {
					mHeight = mWidth * vh / vw;
					videoPlayView.setVideoScale(mWidth, mHeight);
				}

				// Startup latency is measured from clickTime, set in directPlay(), to now.
				VideoConversionTracker.reportVideoStart(mVideoAd.getNativeResponse(), getContext(), dura, System.currentTimeMillis() - clickTime,
						isFullScreen);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						coverImage.setVisibility(View.GONE);
					}
				}, 400);
			}
		});

		// On completion the stored position is reset to 0. In cycle mode the strategy loads the
		// video again; otherwise the view returns to the cover state. The end report uses the
		// duration saved in onPrepared.
		videoPlayView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (videoListener != null) {
					videoListener.onStop(MediaView.this, mVideoAd);
				}
				VideoHelper.saveLastVideoPosition(getContext(), mVideoAd.getVideoUrl(), 0);

				if (mVideoAd.getStrategy().isCyclePlay()) {
					mVideoAd.getStrategy().loadVideo(mVideoAd, videoPlayView, getContext());
				} else {
					stop();
				}
				if (controller != null) {
					controller.setVisibility(View.GONE);
				}
				
				VideoConversionTracker.reportVideoEnd(mVideoAd.getNativeResponse(), getContext(), mVideoAd.getDura(), isFullScreen);
			}
		});
		controller.setVisibility(View.INVISIBLE);
		closeBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggles pause against the isPaused flag. If the video is not playing, or was paused here, it
	 * resumes.
	 */
	public void clickStartBtn() {
		myHandler.removeMessages(HIDE_CONTROLER);
		if (!isPaused && videoPlayView.isPlaying()) {
			videoPlayView.pause();
			isPaused = true;
			if (videoListener != null) {
				videoListener.onPause(this, mVideoAd);
			}
			startBtn.setBackgroundResource(R.drawable.video_btn_play);
		} else {
			isPaused = false;
			videoPlayView.start();
			startBtn.setBackgroundResource(R.drawable.video_btn_pause);
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 6868);
		}
	}

	public boolean isPlaying() {
		return videoPlayView.isPlaying();
	}

	/**
	 * Saves the current position and caches the ad under its URL before pausing, so the other
	 * player can pick both up. Inside a hosting activity it finishes that activity; otherwise it
	 * launches the full-screen activity.
	 */
	private void fullScreen() {
		int position = videoPlayView.getCurrentPosition();
		VideoHelper.saveLastVideoPosition(getContext(), mVideoAd.getVideoUrl(), position);

		VideoTransitionCache.getVideoTransitionCache().put(mVideoAd.getVideoUrl(), mVideoAd);

		videoPlayView.pause();

		if (videoListener != null) {
			videoListener.onPause(this, mVideoAd);
		}

		if (attachActivity != null) {
			attachActivity.finish();
		} else {
			openVideo(getContext(), mVideoAd.getVideoUrl());
		}
	}

	/**
	 * Only acts when the strategy disables sound: inline it sets the device-wide music stream to
	 * 0, full screen to level 5.
	 */
	public void setVideoSound() {
		// 静音处理
		if (!mVideoAd.getStrategy().isPlayVoice()) {
			if (isFullScreen == 0) {
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
			}
		}
	}

	// 初始化音量
	public void initVolume() {
		// Must be called for drag gestures to work; it creates gestureDetector and installs this
		// view's touch listener.
		maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 音量操作
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (firstScroll) {
					// The dominant axis of the first scroll picks the mode. Seeking snapshots the
					// position so later steps accumulate from it.
					if (Math.abs(distanceX) >= Math.abs(distanceY)) {
						GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
						palyerCurrentPosition = videoPlayView.getCurrentPosition();
					} else {
						GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
					}
				}

				// 如果每次触摸屏幕后第一次scroll是调节进度，那之后的scroll事件都处理音量进度，直到离开屏幕执行下一次操作
				if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
					if (Math.abs(distanceX) > Math.abs(distanceY)) {
						// GestureDetector distances are previous minus current, so a positive
						// distanceX is a leftward drag and rewinds 3 s, never below 3000 ms. A
						// rightward drag skips 3 s. Near the end it jumps to duration-10000: with
						// duration 60000 and position 45000 (not below 44000), the position
						// becomes 50000.
						if (distanceX >= DensityUtil.dip2px(getContext(), STEP_VOLUME)) {
							if (palyerCurrentPosition > 3000) {
								palyerCurrentPosition -= 3000;
							} else {
								palyerCurrentPosition = 3000;
							}
						} else if (distanceX <= -DensityUtil.dip2px(getContext(), STEP_VOLUME)) {
							if (palyerCurrentPosition < (playerDuration - 16000)) {
								palyerCurrentPosition += 3000;
							} else {
								palyerCurrentPosition = Math.max(0L, playerDuration - 10000);
							}
						}
					}
					// palyerCurrentPosition is the gesture's own copy of the position. It is
					// taken from playback when the gesture starts and updated by seek bar drags.
					videoPlayView.seekTo((int) palyerCurrentPosition);
				} else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
					// A positive distanceY is an upward drag and raises the volume by one level,
					// capped at maxVolume. Downward lowers it, not below 0. With max 15 and level
					// 6 the computed percentage is 40.
					currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (Math.abs(distanceY) > Math.abs(distanceX)) {
						// 上滑
						if (distanceY >= DensityUtil.dip2px(getContext(), STEP_VOLUME)) {
							if (currentVolume < maxVolume)
								currentVolume++;
						} else if (distanceY <= -DensityUtil.dip2px(getContext(), STEP_VOLUME) && currentVolume > 0) {
							// 下滑
							currentVolume--;
							if (currentVolume == 0) {
								Toast.makeText(getContext(), "已静音", 1000);
							}
						}
						int percentage = (currentVolume * 100) / maxVolume;
						Toast.makeText(getContext(), "" + percentage + "%", 1000);
						audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
					}
				}
				firstScroll = false;// 第一次scroll执行完成，修改标志
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				firstScroll = true;
				return false;
			}
		});
		gestureDetector.setIsLongpressEnabled(true);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger clears the mode, so the next touch must choose its direction
				// again.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					GESTURE_FLAG = 0;// 手指离开屏幕后，重置调节音量或进度的标志
				}
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Same logic as the installed touch listener, callable directly; gestureDetector exists only
	 * after initVolume().
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GESTURE_FLAG = 0;// 手指离开屏幕后，重置调节音量或进度的标志
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before init()
	 * wires the listeners that post to it.
	 */
	Handler handler = new Handler();

	/**
	 * Assigning an ad also resets the view to its cover-and-play-button state.
	 */
	public void setVideoAd(NativeVideoAd videoAd) {
		mVideoAd = videoAd;
		update();
	}

	/**
	 * Does not set isPaused, so a later clickStartBtn() sees a stopped player and resumes it.
	 */
	public void pause() {
		startBtn.setBackgroundResource(R.drawable.video_btn_pause);
		videoPlayView.pause();
		if (videoListener != null) {
			videoListener.onPause(this, mVideoAd);
		}
	}

	public void update() {
		// An empty cover URL is only logged; binding still proceeds.
		if (TextUtils.isEmpty(mVideoAd.getCoverImageUrl())) {
			EToolLog.w("can't render cover image,cover image is null");
		}
		videoPlayView.setStartLoad(false);
		coverImage.setVisibility(VISIBLE);
		playIcon.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		videoPlayView.setVisibility(GONE);
		ImageManager.bindImage(coverImage, mVideoAd.getCoverImageUrl());
	}

	public void visible() {
		// Autoplays only when the strategy asks for it. An impression is recorded on every call.
		if (mVideoAd.getStrategy().isVisiblePlay()) {
			play();
		}
		if (mVideoAd.getNativeResponse() != null) {
			mVideoAd.getNativeResponse().recordImpression(this);
		}
	}

	public void invisible() {
		stop();
	}

	/**
	 * Does nothing while already playing. A click is recorded before the Wi-Fi check. On a
	 * non-Wi-Fi connection a dialog asks first, and cancel leaves the view untouched.
	 */
	public void play() {
		if (!videoPlayView.isPlaying()) {
			if (mVideoAd == null) {
				EToolLog.w("play exception!media view can't found video data");
				return;
			}

			if (mVideoAd.getNativeResponse() != null) {
				mVideoAd.getNativeResponse().recordClick(this);
			}
			if (mVideoAd.getStrategy().isWifiRemind() && DeviceUtils.isNetworkAvailable(getContext()) && !AndroidUtils.isWifiAccess(getContext())) {
				AlertDialog.Builder normalDia = new AlertDialog.Builder(getContext());
				normalDia.setTitle("播放提示");
				normalDia.setMessage("当前为非wifi联网，你是否要继续播放？");
				normalDia.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						directPlay();
					}
				});
				normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				normalDia.create().show();
			} else {
				directPlay();
			}
		}
	}

	public void directPlay() {
		// isStartLoad guards against starting a second load while one is in progress. stop() and
		// update() clear it so loading can begin again.
		if (!videoPlayView.isPlaying() && !videoPlayView.isStartLoad()) {
			clickTime = System.currentTimeMillis();
			mVideoAd.getStrategy().loadVideo(mVideoAd, videoPlayView, getContext());
			progressBar.setVisibility(VISIBLE);
			videoPlayView.setVisibility(VISIBLE);
			playIcon.setVisibility(GONE);
		}
	}

	/**
	 * Based on visibility; stop() hides the surface only after 200 ms, so this stays false during
	 * that window.
	 */
	public boolean isStop() {
		return videoPlayView.getVisibility() != VISIBLE;
	}

	/**
	 * Cancels the refresh loop and returns to the cover state. A stop report is sent only if the
	 * player is still playing at this moment.
	 */
	public void stop() {
		myHandler.removeMessages(PROGRESS_CHANGED);
		videoPlayView.setStartLoad(false);
		coverImage.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		playIcon.setVisibility(VISIBLE);
		controller.setVisibility(View.GONE);
		closeBtn.setVisibility(View.GONE);

		if (videoPlayView.isPlaying()) {
			int currentPos = videoPlayView.getCurrentPosition();
			VideoConversionTracker.reportVideoStop(mVideoAd.getNativeResponse(), getContext(), mVideoAd.getDura(), currentPos, isFullScreen);
		}

		if (videoListener != null) {
			videoListener.onStop(this, mVideoAd);
		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				videoPlayView.setVisibility(View.GONE);
			}
		}, 200);
	}

	// 开启activity播放视频
	public void openVideo(Context context, String videoUrl) {
		// Stores this view where the full-screen activity can reach it. NEW_TASK lets
		// startActivity work when the view's context is not an Activity.
		TTVideoActivity.setMediaViewRefer(this);
		Intent intent = new Intent(getContext(), TTVideoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("videourl", videoUrl);
		getContext().startActivity(intent);
	}

	/**
	 * Wall-clock time of the last directPlay(), used for the startup latency report.
	 */
	private long clickTime;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the refresh loop after reattachment if playback continued while detached.
		if (videoPlayView.isPlaying()) {
			myHandler.removeMessages(PROGRESS_CHANGED);
			myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting loop so it does not keep updating a detached view.
		myHandler.removeMessages(PROGRESS_CHANGED);
		super.onDetachedFromWindow();
	}

	public void setVideoListener(VideoListener videoListener) {
		this.videoListener = videoListener;
	}

	public String getLeftSeconds() {
		// e.g. 125 s left gives minutes 2 and seconds 5, formatted as "02:05".
		int total = (videoPlayView.getDuration() - videoPlayView.getCurrentPosition()) / 1000;
		int seconds = total % 60;
		int minutes = total / 60;

		String time = (minutes < 10 ? ("0" + minutes) : minutes) + ":" + (seconds < 10 ? ("0" + seconds) : seconds);

		return time;
	}

	public int getCurrentProgress() {
		// Integer percent played; multiplying before dividing keeps precision: 30000 of 120000 ms
		// gives 25.
		int progress = videoPlayView.getCurrentPosition() * 100 / videoPlayView.getDuration();
		return progress;
	}

	public int getCurrentProgressMilliSecs() {
		return videoPlayView.getCurrentPosition();
	}

	public void seekToProgress(int progress) {
		// Inverse of getCurrentProgress: 50 percent of a 120000 ms video seeks to 60000 ms.
		int time = videoPlayView.getDuration() * progress / 100;
		videoPlayView.seekTo(time);
	}

	/**
	 * seekTo takes milliseconds.
	 */
	public void seekToSecs(int seconds) {
		videoPlayView.seekTo(seconds * 1000);
	}

	public SeekBar getSeekBar() {
		return skbProgress;
	}

	/**
	 * Callbacks for playback state changes; each passes this view and the current ad.
	 */
	public interface VideoListener {
		void onPause(MediaView mediaView, NativeVideoAd videoAd);

		void onStart(MediaView mediaView, NativeVideoAd videoAd);

		void onStop(MediaView mediaView, NativeVideoAd videoAd);

		void onError(MediaView mediaView, NativeVideoAd videoAd);
	}

	/**
	 * Drag events on the seek bar. Progress values are milliseconds because the bar's max is the
	 * duration.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		// 触发操作，拖动
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
			if (fromUser && !isOnline) {// 在线播放不做拖动进度的支持
				videoPlayView.seekTo(progress);
				// Keeps the gesture's position in step with the seek bar, so a later horizontal
				// drag continues from here.
				palyerCurrentPosition = progress;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			myHandler.removeMessages(HIDE_CONTROLER);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
		}
	}

}
