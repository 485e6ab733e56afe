/*
 * A speak-along panel that plays a sample clip from speakUrl and records the user's attempt
 * through an embedded PublishAudioRecorder. It then scores the recognized text against speakText
 * and shows the score. A timer started on attach ticks on the UI thread; each tick updates three
 * ring bars from AudioMgr play progress and elapsed record time, stops recording once the window
 * ends, and calls compareText. Callers set speakUrl, speakText, speakTime and a compare TextView,
 * and optionally a scores TextView, before results appear. The recording is uploaded at most once
 * per recording of a sentence, on a background thread, and logged as a page stat.
 */
package com.tormevex.readfollow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.RoundProgressBar;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.view.IAudioPlayerActionListener;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IAudioTranslateListener;
import com.tormevex.publish.view.IMarkerListener;
import com.tormevex.publish.view.PublishAudioRecorder;
import com.tormevex.stat.graph.StatGraph;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FollowKouyuView extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Owns the recorded file, its voice path and the recognized text that the rest of the view
	 * reads.
	 */
	private PublishAudioRecorder mAudioRecorder;
	private RoundProgressBar recordProgressBar, playProgressBar,
			playInputProgressBar;
	private ImageView recordBtn, playBtn, playInputBtn;
	private Timer timer;

	private String speakUrl;
	private String speakText;
	private int speakTime;

	private TextView compareTextView, scoresText;
	/**
	 * Last non-empty text from the translate callback; it is stored in AudioMgr under the sample
	 * url.
	 */
	private String translateText = "";
	private String contentType = "";

	/**
	 * Set when a recording starts. While it is 0 the elapsed interval in refreshStatus is far past
	 * any record window, so the record ring stays at 0.
	 */
	private long startAudioTime = 0;

	/**
	 * The text last scored, so compareText rescoring happens only when the recognized text
	 * changes, ignoring case.
	 */
	private String lastCompareTranslateText = "";

	/**
	 * Created on the constructing (UI) thread, so timer ticks posted here run where views may be
	 * touched; cleared on detach.
	 */
	private Handler handler = new Handler();

	/**
	 * Keys are speakText values already uploaded. startRecord removes the key, so each new
	 * recording may upload once.
	 */
	private Map<String, String> statMap = new HashMap<String, String>();

	public void setScoresText(TextView scoresText) {
		this.scoresText = scoresText;
	}

	public FollowKouyuView(Context context) {
		super(context);
		init();

	}

	public FollowKouyuView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	@SuppressLint("NewApi")
	public FollowKouyuView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}

	private void init() {
		Context context = getContext();
		// Inflating with attachToRoot true makes the layout's views children of this view, so the
		// findViewById calls below resolve.
		LayoutInflater.from(context).inflate(R.layout.followread_kouyu_view,
				this, true);
		mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);

		recordBtn = (ImageView) findViewById(R.id.recordBtn);
		playBtn = (ImageView) findViewById(R.id.playBtn);
		playInputBtn = (ImageView) findViewById(R.id.playInputBtn);

		recordProgressBar = (RoundProgressBar) findViewById(R.id.recordProgressBar);
		playProgressBar = (RoundProgressBar) findViewById(R.id.playProgressBar);
		playInputProgressBar = (RoundProgressBar) findViewById(R.id.playInputProgressBar);

		recordBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		playInputBtn.setOnClickListener(this);

		// The rings are clickable as well and go to the same onClick branches as their buttons.
		recordProgressBar.setOnClickListener(this);
		playProgressBar.setOnClickListener(this);
		playInputProgressBar.setOnClickListener(this);

		recordProgressBar.setTextIsDisplayable(false);
		recordProgressBar.setRoundWidth(3f);
		recordProgressBar.setCricleProgressColor(getContext().getResources()
				.getColor(R.color.main_color));

		playProgressBar.setTextIsDisplayable(false);
		playProgressBar.setRoundWidth(3f);
		playProgressBar.setCricleProgressColor(getContext().getResources()
				.getColor(R.color.main_color));

		playInputProgressBar.setTextIsDisplayable(false);
		playInputProgressBar.setRoundWidth(3f);
		playInputProgressBar.setCricleProgressColor(getContext().getResources()
				.getColor(R.color.main_color));

		mAudioRecorder.setAudioMarkerListener(new IMarkerListener() {
			@Override
			public void show() {

			}

			@Override
			public void dismiss() {

			}
		});
		mAudioRecorder.setAudioTranslateListener(new IAudioTranslateListener() {

			@Override
			public void translate(String translateText) {
				// An empty result leaves the earlier text in place instead of clearing it.
				if (!TextUtils.isEmpty(translateText))
					FollowKouyuView.this.translateText = translateText;

				// Stored under the sample url, not under the recording's path.
				AudioMgr.putAudioTranslateMap(speakUrl, FollowKouyuView.this.translateText);

				compareText();
			}
		});

		mAudioRecorder
				.setAudioRecorderActionListener(new IAudioRecorderActionListener() {
					@Override
					public void onRecordStop() {
						AudioMgr.putAudioTranslateMap(speakUrl, translateText);
						compareText();

					}

					@Override
					public void onRecordStart() {

					}

					@Override
					public void onAudioDelete() {

					}
				});

		// Sets the shared recognizer singleton to English for everything that uses it.
		RecognitionDataMan.getDataMan().setEnLanguage();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new timer is made on each attach; detach cancels it, so ticks run only while the view
		// is attached.
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling the timer stops new ticks, and removing the handler's callbacks drops ticks
		// already posted but not yet run.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	private void startTimer() {
		// refresh the progress bars once a second on the UI thread
		timer = new Timer();
		// Runs every 1000 ms from time zero; any exception from refreshStatus cancels the timer
		// until the view is next attached again.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							refreshStatus();
						} catch (Exception e) {
							timer.cancel();
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Does nothing until both compareTextView and speakText are set. It reads the recorder's own
	 * text rather than the translateText field, and skips empty text or text equal, ignoring case,
	 * to what was last scored.
	 */
	public void compareText() {
		if (compareTextView != null && speakText != null) {
			 
			String translate = mAudioRecorder.getTranslateText().toString();

			Log.w("kouyuview", "compare text:" + translate);

			if (translate != null && !TextUtils.isEmpty(translate)
					&& lastCompareTranslateText != translate) {
				if (lastCompareTranslateText == null
						|| !lastCompareTranslateText
								.equalsIgnoreCase(translate)) {

					// A partial result during recording is scored but not uploaded; refreshStatus
					// uploads once it stops the recording.
					if (!mAudioRecorder.isRecording())
						updateTranslate();

					lastCompareTranslateText = translate;

					updateScores(translate);
				}
			}
		}
	}

	/**
	 * Colors the compare view word by word through FollowReadUtils and shows the score. Exactly
	 * 100 gets a "perfect" label; any other value is shown with a 分 suffix. Any exception is
	 * swallowed, so the display stays as it was.
	 */
	private void updateScores(String translate) {
		try {
			FollowReadUtils.populateTranslateReads(compareTextView, translate,
					speakText);

			int scores = FollowReadUtils.markReadScores(translate, speakText);
			String scoresStr;
			if (scores == 100) {
				scoresStr = "100  perfect!!!";
			} else {
				scoresStr = scores + "分";
			}

			if (scoresText != null) {
				scoresText.setText(scoresStr);
				scoresText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	public TextView getCompareTextView() {
		return compareTextView;
	}

	public void setCompareTextView(TextView compareTextView) {
		this.compareTextView = compareTextView;
	}

	/**
	 * Only progress strictly between 0 and 100 counts as playing; both 0 and 100 read as idle.
	 */
	private boolean isPlaying() {
		int p = AudioMgr.getPlayProgress(speakUrl);
		if (p > 0 && p < 100)
			return true;
		return false;
	}

	/**
	 * Example: with speakTime 3000 the window is 4000 ms, so 1000 ms after the start the record
	 * ring shows 25. From 4000 ms on, the else branch stops an ongoing recording, uploads it and
	 * resets the ring.
	 */
	private void refreshStatus() {
		int p = AudioMgr.getPlayProgress(speakUrl);
		if (p > 0 && p < 100) {
			playProgressBar.setProgress(p);
		} else {
			playProgressBar.setProgress(0);
		}

		// The user's recording is tracked in AudioMgr by the recorder's voice path, apart from the
		// sample url.
		String voicePath = this.mAudioRecorder.getVoicePath();
		p = AudioMgr.getPlayProgress(voicePath);
		if (p > 0 && p < 100) {
			playInputProgressBar.setProgress(p);
		} else {
			playInputProgressBar.setProgress(0);
		}

		long now = System.currentTimeMillis();

		long interval = now - startAudioTime;

		// recording is allowed one second longer than the sample
		int recordSpeakTime = speakTime + 1000;

		if (recordSpeakTime != 0 && interval > 0 && interval < recordSpeakTime) {

			double progress = (interval * 100.0 / recordSpeakTime);
			recordProgressBar.setProgress((int) progress);
		} else {
			if (mAudioRecorder.isRecording()) {
				mAudioRecorder.stopAudioRecord();

				updateTranslate();
			}

			recordProgressBar.setProgress(0);
		}

		compareText();
	}

	/**
	 * Ignored while already recording. It stops sample playback, restarts the record window,
	 * points the recognizer at the recorder's voice path and clears the upload mark before
	 * recording begins.
	 */
	private void startRecord() {
		if (!mAudioRecorder.isRecording()) {
			if (isPlaying()) {
				AudioMgr.stop();
			}

			// Set before recording starts so the next tick measures the window from here.
			startAudioTime = System.currentTimeMillis();

			if (mAudioRecorder.getVoicePath() != null) {
				RecognitionDataMan.getDataMan().setAudioPath(
						mAudioRecorder.getVoicePath());
			}

			statMap.remove(speakText);

			mAudioRecorder.startAudioRecord();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.recordBtn || id == R.id.recordProgressBar) {
			startRecord();
		} else if (id == R.id.playBtn || id == R.id.playProgressBar) {

			// Sample playback is refused during recording, and a tap while the sample is playing
			// stops it instead of restarting it.
			if (mAudioRecorder.isRecording()) {
				ToastUtils.show("正在录音,请等待");
				return;
			}

			if (isPlaying()) {
				AudioMgr.stop();

				return;
			}

			AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
				@Override
				public void success() {

				}

				@Override
				public void playover() {
				}
			});

		} else if (id == R.id.playInputBtn || id == R.id.playInputProgressBar) {
			// Playing the user's take needs a recorded file; otherwise a toast asks the user to
			// speak first.
			if (mAudioRecorder.getAudio() == null) {
				ToastUtils.show("你还未发音呢");
				return;
			}

			AudioMgr.startPlayVoice(mAudioRecorder.getAudio()
					.getAbsolutePath(), new AudioMgr.SuccessListener() {
				@Override
				public void success() {
				}

				@Override
				public void playover() {

				}
			});
		}
	}

	public File getAudio() {
		return mAudioRecorder.getAudio();
	}

	public long getAudioLength() {
		return mAudioRecorder.getRecordLengthInMillis();
	}

	public String getTranslateText() {
		return mAudioRecorder.getTranslateText().toString();
	}

	public void setAudioRecorderActionListener(
			IAudioRecorderActionListener listener) {
		mAudioRecorder.setAudioRecorderActionListener(listener);
	}

	public void setAudioPlayerActionListener(IAudioPlayerActionListener listener) {
		mAudioRecorder.setAudioPlayerActionListener(listener);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * True only when a recorded file exists on disk.
	 */
	public boolean hasContent(boolean firstcheck) {

		if (getAudio() != null && getAudio().exists()) {
			return true;
		}

		return false;
	}

	@SuppressWarnings("unused")
	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		Bundle bundle = new Bundle();

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable oriState) {
		super.onRestoreInstanceState(null);
		if (oriState != null) {
			Bundle bundle = (Bundle) oriState;
		}
	}

	public boolean isPostPanelVisible() {
		return mAudioRecorder.getVisibility() == View.VISIBLE;
	}

	public void hidePostPanel() {
		mAudioRecorder.setVisibility(View.GONE);
	}

	public void setMaxRecordTime(long millis) {
		mAudioRecorder.setMaxRecordTime(millis);
	}

	public void stopVoicePlaying() {
		mAudioRecorder.stopVoicePlaying();
	}

	public String getSpeakUrl() {
		return speakUrl;
	}

	public void setSpeakUrl(String speakUrl) {
		this.speakUrl = speakUrl;
	}

	public int getSpeakTime() {
		return speakTime;
	}

	public void setSpeakTime(int speakTime) {
		this.speakTime = speakTime;
	}

	public void setTranslateText(String translateText) {
		this.translateText = translateText;
	}

	public String getSpeakText() {
		return speakText;
	}

	public void setSpeakText(String speakText) {
		this.speakText = speakText;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	// uploads the recording once per sentence and reports it to the stats
	private void updateTranslate() {
		Handler handler = new Handler();

		// A stored mark means this recording was already uploaded; the mark is cleared only by
		// startRecord.
		String value = statMap.get(speakText);

		if (value != null)
			return;

		// Needs a network connection, a recorded file and a non-empty speakText; if any is
		// missing, nothing is sent and no mark is set.
		if (AndroidUtils.checkNetwork(getContext())) {
			final String currentTranslateText = translateText;

			if (mAudioRecorder != null) {
				File file = mAudioRecorder.getAudio();
				if (file != null && !TextUtils.isEmpty(speakText)) {

					final String speakPath = file.getAbsolutePath();

					// The mark is set before the thread starts, so a failed upload is not retried
					// until the next recording.
					statMap.put(speakText, "1");
					try {
						final Map<String, String> map = new HashMap<String, String>();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								File file = new File(speakPath);
								try {
									String result = FileUploadUtil
											.uploadSubmit(
													"http://upload.example/filesystem/file.s",
													map, new File[] { file });

									JSONObject jsonObject = new JSONObject(
											result);

									String status = jsonObject.optString("code");
									// The code is compared as a string. optString yields an empty
									// string when the key is absent, so a reply without a code
									// logs no stat.
									if ("200".equals(status)) {

										String speakUrl = jsonObject
												.optString("file1");
										// The url under file1 is preferred, with file0 as the
										// fallback.
										if (TextUtils.isEmpty(speakUrl)) {
											speakUrl = jsonObject
													.optString("file0");
										}

										final String sUrl = speakUrl;
										Map<String, Object> datas = new HashMap<String, Object>();
										datas.put("contentType", contentType);
										datas.put("sUrl", sUrl);
										datas.put("speakTime", speakTime);
										// The stat carries the content type, the uploaded url and
										// the sample length, keyed by the sentence text.
										StatGraph.doPageStat(getContext(),
												"followread_kouyu_translate",
												speakText, datas);

									}
								} catch (Exception e1) {
								}
							}

						});
						thread.start();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
