/*
 * Wraps a PublishAudioRecorder in a vertical reply panel with a marker icon, a label for
 * recognized text and a publish button. A display status from 1 to 4 records which input is
 * active. Each show method sets the recorder's visibility, stores the status and reports it to the
 * reply listener. The recorder's marker callbacks toggle the icon, its translate callback fills
 * the label, and publishing calls doReply and hides the soft keyboard. Only the status survives a
 * state save, and restoring replays the matching show method.
 */
package com.tormevex.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.publish.R;
import com.tormevex.publish.common.PublishUtils;

import java.io.File;

public class PublishFollowReadView extends LinearLayout
        implements View.OnClickListener {
	
	/**
	 * Display states kept in mDisplayStatus, saved across restarts and reported to the reply
	 * listener. Only DISPLAY_STATUS_AUDIO_RECORDER makes the recorder visible.
	 */
	public static final int DISPLAY_STATUS_MINIMUM = 1;
	public static final int DISPLAY_STATUS_IMAGE_SELECTOR = 2;
	public static final int DISPLAY_STATUS_AUDIO_RECORDER = 3;
	public static final int DISPLAY_STATUS_COMMENT_EDITOR = 4;
	
	private ImageView mAudioMarker;

	private IReplyListener mReplyListener;
	/**
	 * This field is static, so setCommentListener affects every instance of this view.
	 */
	private static ICommentListener mCommentListener;
	private View mReply;
	private PublishAudioRecorder mAudioRecorder;
	
	private TextView audioText;
	private int mDisplayStatus=DISPLAY_STATUS_MINIMUM;

	public PublishFollowReadView(Context context) {
		super(context);
		init();

	}

	public PublishFollowReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	@SuppressLint("NewApi")
	public PublishFollowReadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		setOrientation(LinearLayout.VERTICAL);
		Context context = getContext();
		LayoutInflater.from(context).inflate(
				R.layout.view_publish_replay_followread, this, true);
		findViewById(R.id.im_record_voice).setOnClickListener(this);
		mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
		mAudioMarker = (ImageView) findViewById(R.id.im_new_voice);
		audioText = (TextView)findViewById(R.id.audioText);
		mReply = findViewById(R.id.tv_publish);
		mReply.setOnClickListener(this);	

		mAudioRecorder.setAudioMarkerListener(new IMarkerListener() {

			@Override
			public void show() {
				mAudioMarker.setVisibility(View.VISIBLE);
			}

			@Override
			public void dismiss() {
				mAudioMarker.setVisibility(View.GONE);
			}
		});
		
		mAudioRecorder.setAudioTranslateListener(new IAudioTranslateListener() {
			@Override
			public void translate(String translateText) {
				// When the recognized text is empty, the label shows a prompt asking the user to
				// speak instead of staying blank.
				if(TextUtils.isEmpty(translateText)){
					audioText.setText("你还未说话呢");
				}else{
					audioText.setText(translateText);
				}
			}
		});
	}

	/**
	 * Also sets a transparent background, which the other show methods leave unchanged.
	 */
	public void minimize() {
		setBackgroundColor(getResources().getColor(R.color.transparent));
		mAudioRecorder.setVisibility(View.GONE);
		mDisplayStatus = DISPLAY_STATUS_MINIMUM;
		notifyDisplayStatusChanged();
	}


	public void clean() {
		mAudioRecorder.clean();
         
	}

	@Override
	public void onClick(View view) {

		// init attaches this listener to the record button and the publish button. Publishing does
		// nothing unless a reply listener is set.
		int id = view.getId();
		if (id == R.id.im_choose_photo) {
			showImageSelector();
		} else if (id == R.id.im_record_voice) {
			showAudioRecorder();
		} else if (id == R.id.tv_comment_fake) {
			showComment();
		} else if (id == R.id.tv_publish && mReplyListener != null) {
			mReplyListener.doReply();
            PublishUtils.hideSoftInputMethod(getContext(), view);
		}
	}

	public void showImageSelector() {
		mAudioRecorder.setVisibility(View.GONE);
		mDisplayStatus = DISPLAY_STATUS_IMAGE_SELECTOR;
		notifyDisplayStatusChanged();
	}


	private void notifyDisplayStatusChanged()
	{
		if (mReplyListener != null) {
			mReplyListener.onDisplayStatusChanged(mDisplayStatus);
		}
	}
	
	public void showAudioRecorder() {
		mAudioRecorder.setVisibility(View.VISIBLE);
        PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);
		mDisplayStatus = DISPLAY_STATUS_AUDIO_RECORDER;
		notifyDisplayStatusChanged();		
	}
	
	public void showComment() {

		mAudioRecorder.setVisibility(View.GONE);
		mDisplayStatus = DISPLAY_STATUS_COMMENT_EDITOR;
		notifyDisplayStatusChanged();
	}
	public File getAudio() {
		return mAudioRecorder.getAudio();
	}

	/**
	 * Milliseconds as counted by the recorder's timer, which advances in whole-second steps while
	 * recording.
	 */
	public long getAudioLength() {
		return mAudioRecorder.getRecordLengthInMillis();
	}
	
	/**
	 * Copies the recorder's current buffer into a String.
	 */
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

	public void setReplyListener(IReplyListener listener) {
		mReplyListener = listener;
	}

	/**
	 * Returns true only when the recorder reports an audio file that exists and is readable.
	 */
	public boolean hasContent(boolean trimSpace) {

		if (getAudio() != null && getAudio().exists())
			return true;

		return false;
	}

	/**
	 * Only the display status is saved; the parent's state is discarded.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		Bundle result = new Bundle();
		result.putInt("display_status", mDisplayStatus);
		return result;
	}

	/**
	 * Replaying the show method also notifies the reply listener. A missing key reads as 0, which
	 * matches no status and leaves the views as they are.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(null);

		if (state != null) {
			Bundle result = (Bundle) state;
			mDisplayStatus = result.getInt("display_status");

			if (DISPLAY_STATUS_MINIMUM == mDisplayStatus) {
				minimize();
			} else if(DISPLAY_STATUS_COMMENT_EDITOR==mDisplayStatus){
				showComment();
			} else if (DISPLAY_STATUS_IMAGE_SELECTOR == mDisplayStatus) {
				showImageSelector();
			} else if (DISPLAY_STATUS_AUDIO_RECORDER == mDisplayStatus) {
				showAudioRecorder();
			}
		}
	}

	/**
	 * True exactly while the recorder is visible. hidePostPanel() changes this without updating
	 * mDisplayStatus.
	 */
	public boolean isPostPanelVisible() {
		return mAudioRecorder.getVisibility()==View.VISIBLE;
	}

	public void hidePostPanel() {
		mAudioRecorder.setVisibility(View.GONE);
	}

	public void setMaxRecordTime(long timeMillis)
	{
		mAudioRecorder.setMaxRecordTime(timeMillis);
	}

    public int getDisplayStatus(){
        return mDisplayStatus;
    }
    
    public void stopVoicePlaying(){
    	mAudioRecorder.stopVoicePlaying();
    }
    
    public static void setCommentListener(ICommentListener commentListener) {
		mCommentListener = commentListener;
	}
}
