/*
 * Lets a user hold a button to record speech with live recognition, then switches to a playback
 * panel. Pressing the record button starts the speech recognizer, a pulsing animation and a
 * one-second timer on a background thread. The timer stores the elapsed length under a lock and
 * posts UPDATE or STOP to the main-thread handler, which refreshes the counter and the progress
 * bar. Lifting the finger stops everything 250 ms later. A clip of at least one second gets the
 * player; a shorter one is deleted. Recognized text builds up in a buffer and is pushed to the
 * translate listener on each refresh and on stop.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.speech.SpeachAppliction;
import com.tormevex.publish.R;
import com.youdao.ysdk.YSDK;
import com.tormevex.etool.speech.AudioPathUtil;
import com.youdao.ysdk.audiorecord.AudioRecord;
import com.youdao.ysdk.audiorecord.AudioRecorder;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 语音录制视图、语音播放视图包装类
 */
public class PublishAudioRecorder extends FrameLayout
		implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Handler message codes: UPDATE refreshes the counter, and STOP refreshes it and then ends the
	 * recording.
	 */
	protected static final int UPDATE = 1;

	protected static final int STOP = 0;
	// 存放录音的文件
	private File mVoiceFile;
	// 开始录音时的时间戳
	private long mStartRecordTime = 0;
	// 是否在录音的标志
	private boolean mIsRecording = false;

	/**
	 * Elapsed length, a whole number of seconds times 1000. The timer thread writes it and the
	 * main thread reads it, which is why the accessors are synchronized.
	 */
	private long mRecordLengthInMillis;

	private TextView mRecordTimeView;


	private ProgressBar mRecordProgressBar;

	/**
	 * A recording that rounds to fewer seconds than this is discarded with a toast. The default
	 * cap of 120000 ms gives a progress bar maximum of 120.
	 */
	private static final int MIN_RECORD_SECONDS = 1;
	private static final long DEFAULT_MAX_RECORD_MILLIS = 2 * 60 * 1000;
	private static final int UPDATE_VIEW_TIME_INTERVAL = 1000;
	private long mMaxRecordTimeMillis = DEFAULT_MAX_RECORD_MILLIS;

	private RelativeLayout mPlayerViewGroup;
	private PublishAudioPlayer mAudioPlayer;

	private RelativeLayout mRecorderViewGroup;	
	
    private IAudioTranslateListener mAudioTranslateListener;
    
    /**
     * The recognizer callback appends fragments here. clean() replaces the builder, so a reference
     * taken earlier from getTranslateText() keeps the old text.
     */
    private StringBuilder translateText = new StringBuilder("");
	
	/**
	 * Bound to the looper of the thread that builds the view. Timer ticks from the executor thread
	 * reach the widgets only through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 更新视图
			 */
			case UPDATE:
				updateView(millisToSeconds(getRecordLengthInMillis()));
				break;
			/**
			 * 结束录制
			 */
			case STOP:
				updateView(millisToSeconds(getRecordLengthInMillis()));
				stopAudioRecord();
				break;
			}
		}
	};
	
	// 实例化一个 ScheduledExecutorService
	ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(1);

	/**
	 * Handle of the running one-second timer, cancelled by cancel(). It stays null until the first
	 * schedule().
	 */
	ScheduledFuture<?> future = null;

	public PublishAudioRecorder(Context context) {
		super(context);
		init();
	}

	public PublishAudioRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishAudioRecorder(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PublishAudioPlayer getPlayer()
	{
		return mAudioPlayer;
	}
	
	
	
	/**
	* 每秒更新一次录音时长，满最大录音时长时结束录制
	*/
	public void schedule() {
		// The counter starts at 1 because the first tick fires after one second, so tick n marks n
		// seconds of recording. Once the recorded length reaches mMaxRecordTimeMillis a STOP is
		// sent instead of UPDATE.
		AtomicInteger count = new AtomicInteger(1);
		future = scheduled.scheduleAtFixedRate(new Runnable() {
		    @Override
		    public void run() {
		        int num = count.getAndIncrement();
		        setRecordLengthInMillis(num*1000) ;
		        // Example with the default cap: ticks 1 to 119 post UPDATE. Tick 120 stores 120000
		        // and posts STOP, and handling STOP cancels this future.
		        if(num*1000L >= mMaxRecordTimeMillis)
		        	mHandler.sendEmptyMessage(STOP);
		        else
		        	mHandler.sendEmptyMessage(UPDATE);
		    }
		}, 1000, 1000, TimeUnit.MILLISECONDS);

	}

	public synchronized long getRecordLengthInMillis()
	{
		return mRecordLengthInMillis;
	}
	
	private synchronized void setRecordLengthInMillis(long time)
	{
		mRecordLengthInMillis = time;
	}
	
	/**
	 * 取消定时
	 */
    public void cancel(){
        if(future != null){
            // Passing false lets a tick that is already running finish instead of interrupting it.
            future.cancel(false);
        }
    }

	private void init() {

		// The transparent background is set only when the layout supplied none, so a background
		// given by the layout is kept.
		Drawable background = getBackground();
		if (background == null) {
			setBackgroundColor(0x00FFFFFF);
		}

		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_record,
				this, true);
		mRecordProgressBar = (ProgressBar) findViewById(R.id.pbar_record);
		mRecordProgressBar.setProgress(0);
		mRecordProgressBar.setMax((int) mMaxRecordTimeMillis/1000);
		mRecordTimeView = (TextView) findViewById(R.id.tv_record_time);
		voiceHeightView = findViewById(R.id.view_voice_height);
		mRecorderViewGroup = (RelativeLayout) findViewById(R.id.lv_voice_record);
		mPlayerViewGroup = (RelativeLayout) findViewById(R.id.lv_voice_result);
		mAudioPlayer = (PublishAudioPlayer) findViewById(R.id.audio_player);
		findViewById(R.id.im_record).setOnTouchListener(this);
		findViewById(R.id.im_close_voice).setOnClickListener(this);
		
		// Scales the voice-height view vertically from four times its height down to normal and
		// back, once per second, until cancelled.
		animation = new ScaleAnimation(1.0f, 1.0f, 4.0f, 1.0f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		YSDK.init(getContext());
		
		//语音识别

		initSpeachAudioRecorder(  new File(AudioPathUtil.getPath()) );

		updateView(0);
	}
	
	/**
	 * Points the player (without autoplay) and RecognitionDataMan at the same file path, so
	 * playback uses the path the recognizer is given.
	 */
	private void initSpeachAudioRecorder(File voice)
	{
		mVoiceFile = voice;
		// 设置音频播放数据源。第二个参数为是否自动播放。
		mAudioPlayer.setAudio(mVoiceFile.getAbsolutePath(), false);
		
		AudioRecorder.Builder builder =  new AudioRecorder.Builder(mVoiceFile.getAbsolutePath());
        builder.setOnInfoListener(new AudioRecord.OnInfoListener() {
			
			@Override
			public void onInfo(int what, int extra) {
				Log.e("recorder", what+"");
			}
		});
                builder.setMaxTime(120000);
		
		RecognitionDataMan.getDataMan().setAudioPath(mVoiceFile.getAbsolutePath());
	}


	public String getVoicePath() {

		return mVoiceFile != null ? mVoiceFile.getAbsolutePath() : null;
	}

	// 录音结果标记的显示/隐藏监听
	private IMarkerListener mAudioMarkerListener;

	public void setAudioMarkerListener(IMarkerListener listener) {
		mAudioMarkerListener = listener;
	}

	/**
	 * Returning true consumes the DOWN event, so the UP or CANCEL of the same gesture still
	 * reaches this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {// 处理手势按下和抬起事件
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startAudioRecord();
			break;
		case MotionEvent.ACTION_UP:
			// 延迟250ms结束录音
			mHandler.postDelayed(new Runnable() {
				public void run() {
					cancel();
					stopAudioRecord();
				}
			}, 250);
			break;
		// A cancelled gesture discards the recording through clean() instead of keeping it.
		case MotionEvent.ACTION_CANCEL:
			clean();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {

		// The close button removes the clip. The action listener hears about it first, then
		// clean() deletes the file and shows the recorder panel again.
		if (view.getId() == R.id.im_close_voice) {
			if (mActionListener != null) {
				mActionListener.onAudioDelete();
			}
			clean();
		}
	}
	
	/**
	 * The timer checks the new cap on its next tick. The progress bar maximum becomes the cap in
	 * whole seconds.
	 */
	public void setMaxRecordTime(long timeMillis)
	{
		mMaxRecordTimeMillis = timeMillis;
		mRecordProgressBar.setMax((int) mMaxRecordTimeMillis/1000);
	}
	
	private ScaleAnimation animation;
	private View voiceHeightView;
	
	public void startSpeachAudioRecord()
	{

		// The callback can fire several times per recording, and each non-empty fragment is
		// appended. It appends through the field, so fragments arriving after clean() go into the
		// new builder.
		RecognitionDataMan.getDataMan().startAudioRecord(SpeachAppliction.getInstance(), new RecognitionDataMan.RecognizeListener() {
			
			@Override
			public void recognize(String text) {
				if(!TextUtils.isEmpty(text)){
					translateText.append(text);
				}
			}
			@Override
			public void fail(String msg) {
			}
		});
	}
	
	public boolean isRecording(){
		return mIsRecording;
	}
	
	/**
	 * Each start runs clean() first, so the previous clip, its text and its length are discarded
	 * before recording again.
	 */
	public void startAudioRecord() {

		clean();
		voiceHeightView.startAnimation(animation);
		// Any exception in this block is only logged. If it is thrown before the flag is set, a
		// later stopAudioRecord() only reports the text.
		try {
			//语音识别
			startSpeachAudioRecord();

			if (mActionListener != null) {
				mActionListener.onRecordStart();
			}
			mIsRecording = true;
			schedule() ;
		} catch (Exception e) {
			android.util.Log.e("PublishAudioRecorder", "Exception occured while starting to record", e);
		}
	}

	/**
	 * Acts only while recording, so the delayed UP stop, a STOP message and clean() can all call
	 * it without stopping twice. The current text goes to the translate listener every time.
	 */
	public void stopAudioRecord() {

		if (mIsRecording) {
			cancel();
			animation.cancel();
			RecognitionDataMan.getDataMan().stopAudioRecord();
			if (mActionListener != null) {
				mActionListener.onRecordStop();
			}
			mIsRecording = false;


			// Example: releasing after three ticks gives 3000 ms, which is 3 seconds, so the
			// player is shown. Releasing before the first tick gives 0 and takes the too-short
			// path.
			int seconds = millisToSeconds(getRecordLengthInMillis());
			setResult(seconds, true);
		}
		
		if(mAudioTranslateListener != null){
			mAudioTranslateListener.translate(translateText.toString());
		}
	}

	/**
	 * Keeps the clip when it reaches MIN_RECORD_SECONDS. Otherwise it resets the counter, shows
	 * the recorder panel and deletes the file. The toast is skipped during a state restore.
	 */
	private void setResult(int seconds, boolean showToast) {
		if (seconds >= MIN_RECORD_SECONDS) {
			updateView(seconds);
			showPlayer(seconds);
		} else {
			updateView(0);
			hidePlayer();
			if (mVoiceFile!=null)
				mVoiceFile.delete();

			if (showToast) {
				Toast.makeText(getContext(), R.string.publish_record_too_short,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Stopping comes first, so the timer and recognizer are halted before the buffer, length and
	 * views are reset. The file is deleted even when a clip was just kept.
	 */
	public void clean() {

		stopAudioRecord();
		
		translateText = new StringBuilder("");

		setRecordLengthInMillis(0);
		
		updateView(0);

		hidePlayer();

		if (mVoiceFile!=null)
			mVoiceFile.delete();

	}

	/**
	 * Passes the length to the player, switches to the playback panel and tells the marker
	 * listener to show its indicator.
	 */
	private void showPlayer(long audioLengthInSecond) {
		mAudioPlayer.setAudioLength(audioLengthInSecond);
		mRecorderViewGroup.setVisibility(View.GONE);
		mPlayerViewGroup.setVisibility(View.VISIBLE);
		if (mAudioMarkerListener != null) {
			mAudioMarkerListener.show();
		}
	}

	private void hidePlayer() {
		mRecorderViewGroup.setVisibility(View.VISIBLE);
		mPlayerViewGroup.setVisibility(View.GONE);
		if (mAudioMarkerListener != null) {
			mAudioMarkerListener.dismiss();
		}
	}

	/**
	 * Shows the seconds followed by a double quote, so 7 becomes 7", and sets the progress bar to
	 * the same value. It also forwards the current text, so the listener sees recognition progress
	 * on every tick.
	 */
	private void updateView(int seconds) {

		mRecordTimeView.setText(String.format("%s\"", seconds));
		mRecordProgressBar.setProgress(seconds);
		if(mAudioTranslateListener != null){
			mAudioTranslateListener.translate(translateText.toString());
		}
	}

	/**
	 * The parent's saved state is dropped. Only the file path, start time, length and cap are
	 * kept, and mVoiceFile must be non-null here.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		Bundle result = new Bundle();
		result.putString("voiceFile", mVoiceFile.getAbsolutePath());
		result.putLong("startRecordTime", mStartRecordTime);
		result.putLong("recordLengthInMillis", mRecordLengthInMillis);
		result.putLong("maxRecordTimeMillis", mMaxRecordTimeMillis);
		return result;
	}

	/**
	 * Reattaches the saved file only if it is still readable; otherwise the length is treated as
	 * zero. setResult then shows the player, or deletes the file and hides the player without a
	 * toast.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(null);
		if (state != null) {
			Bundle savedState = (Bundle) state;
			File voiceFile = new File(savedState.getString("voiceFile"));
			mStartRecordTime = savedState.getLong("startRecordTime");
			mRecordLengthInMillis = savedState.getLong("recordLengthInMillis");
			mMaxRecordTimeMillis = savedState.getLong("maxRecordTimeMillis");
			if (voiceFile.exists() && voiceFile.canRead()) {
				initSpeachAudioRecorder(voiceFile);
			} else {
				mRecordLengthInMillis = 0;
			}
			setResult(millisToSeconds(mRecordLengthInMillis), false);
		}
	}

	/**
	 * Rounds to the nearest second, so 1499 ms gives 1 and 1500 ms gives 2.
	 */
	private int millisToSeconds(long timeMillis) {
		return (int) Math.round((double) timeMillis / 1000);
	}

	/**
	 * Returns null when the file is missing or unreadable, for example after a too-short recording
	 * or after clean() deleted it.
	 */
	public File getAudio() {
		return mVoiceFile.exists() && mVoiceFile.canRead() ? mVoiceFile : null;
	}

	private IAudioRecorderActionListener mActionListener;

	public void setAudioRecorderActionListener(
			IAudioRecorderActionListener listener) {
		mActionListener = listener;
	}
	
    /**
     * 设置Audio翻译监听器
     * @param listener
     */
    public void setAudioTranslateListener(IAudioTranslateListener listener){
    	this.mAudioTranslateListener = listener;
    }
	
	public void setAudioPlayerActionListener(IAudioPlayerActionListener listener) {
		mAudioPlayer.setAudioPlayerActionListener(listener);
	}
	
	public void stopVoicePlaying(){
		mAudioPlayer.stop();
	}
	
	public StringBuilder getTranslateText(){
		return translateText;
	}
}
