/*
 * Hosts a vertical publish panel inflated from a layout, whose only directly held child is an
 * audio recorder, and most public methods forward to that recorder. The show and minimize methods
 * set the recorder's visibility, store a display status constant and report it to the reply
 * listener. A tap on the title toggles the recorder without touching that status. The comment
 * listener is static, so one listener is shared by every instance.
 */
package com.tormevex.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.R;
import com.tormevex.publish.common.PublishUtils;

import java.io.File;

public class TopicPublishView extends LinearLayout implements View.OnClickListener {

    /**
     * Display status codes kept in mDisplayStatus and passed to
     * IReplyListener.onDisplayStatusChanged; onRestoreInstanceState maps each code back to the
     * method that rebuilds it.
     */
    public static final int DISPLAY_STATUS_MINIMUM = 1;
    public static final int DISPLAY_STATUS_IMAGE_SELECTOR = 2;
    public static final int DISPLAY_STATUS_AUDIO_RECORDER = 3;
    public static final int DISPLAY_STATUS_COMMENT_EDITOR = 4;

    private PublishAudioRecorder mAudioRecorder;
    private int mDisplayStatus = DISPLAY_STATUS_MINIMUM;

    private IReplyListener mReplyListener;
    /**
     * Static, so setCommentListener on any instance replaces it for all of them, and it stays set
     * until replaced again.
     */
    private static ICommentListener mCommentListener;

    public TopicPublishView(Context context) {
        super(context);
        init();
    }

    public TopicPublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
	public TopicPublishView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors; the inflated layout has to contain the lv_record and title
     * ids, because both lookups are used right away without a null check.
     */
    private void init() {
        setOrientation(VERTICAL);

        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_publish_topic, this, true);



        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);


        // Toggles the recorder directly, so this tap changes neither mDisplayStatus nor what the
        // reply listener was last told.
        findViewById(R.id.title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAudioRecorder.getVisibility()==View.GONE){
					mAudioRecorder.setVisibility(View.VISIBLE);
					
				}else{
					
					mAudioRecorder.setVisibility(View.GONE);
					
				}
			}
		});
       
        // Resets speech recognition to English each time a panel is built.
        RecognitionDataMan.getDataMan().setEnLanguage();

    }


    /**
     * Goes to the minimum state with a transparent background and a hidden recorder, then reports
     * status 1.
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

    /**
     * Dispatches by view id; whichever id was clicked, including one that matches no branch, the
     * comment listener then receives editFocus(true).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_choose_photo) {
            showImageSelector();
        } else if (id == R.id.im_record_voice) {
            showAudioRecorder();
        } else if (id == R.id.tv_comment_fake) {
            showComment();
        } else if (id == R.id.tv_publish) {
            // The keyboard is hidden only when a reply listener exists, and only after doReply
            // returns.
            if (mReplyListener != null) {
                mReplyListener.doReply();

                PublishUtils.hideSoftInputMethod(getContext(), v);
            }
        }

        if (mCommentListener != null) {
            mCommentListener.editFocus(getContext(), true);
        }
    }

    public void showImageSelector() {
        mAudioRecorder.setVisibility(View.GONE);

        mDisplayStatus = DISPLAY_STATUS_IMAGE_SELECTOR;
        notifyDisplayStatusChanged();
    }

    /**
     * With no reply listener nothing is reported, but the caller has already stored the new
     * status.
     */
    private void notifyDisplayStatusChanged() {
        if (mReplyListener != null) {
            mReplyListener.onDisplayStatusChanged(mDisplayStatus);
        }
    }





    /**
     * Hides the soft keyboard so it does not cover the recorder being shown.
     */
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

    public void setText(String text) {
    }

    public File getAudio() {
        return mAudioRecorder.getAudio();
    }

    public long getAudioLength() {
        return mAudioRecorder.getRecordLengthInMillis();
    }

    /**
     * Calls toString on what the recorder returns, so the recorder must hand back a non-null
     * value.
     */
    public String getTranslateText() {
        return mAudioRecorder.getTranslateText().toString();
    }

    public void setAudioRecorderActionListener(IAudioRecorderActionListener audioRecorderActionListener) {
        mAudioRecorder.setAudioRecorderActionListener(audioRecorderActionListener);
    }

    public void setAudioPlayerActionListener(IAudioPlayerActionListener audioPlayerActionListener) {
        mAudioRecorder.setAudioPlayerActionListener(audioPlayerActionListener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setReplyListener(IReplyListener replyListener) {
        mReplyListener = replyListener;
    }


    /**
     * Passes null to the superclass, so no base view state is restored here, and only a Bundle is
     * read. A missing display_status key yields 0, which matches no branch and leaves the panel as
     * it is. Any known code reruns its show method, which rebuilds visibility and notifies the
     * reply listener again.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);

        if (state instanceof Bundle) {
            Bundle data = (Bundle) state;

            mDisplayStatus = data.getInt("display_status");

            if (DISPLAY_STATUS_MINIMUM == mDisplayStatus) {
                minimize();
            } else if (DISPLAY_STATUS_COMMENT_EDITOR == mDisplayStatus) {
                showComment();
            } else if (DISPLAY_STATUS_IMAGE_SELECTOR == mDisplayStatus) {
                showImageSelector();
            } else if (DISPLAY_STATUS_AUDIO_RECORDER == mDisplayStatus) {
                showAudioRecorder();
            }
        }
    }



    /**
     * In this view only the recorder counts as the post panel.
     */
    public boolean isPostPanelVisible() {
        return mAudioRecorder.getVisibility() == VISIBLE;
    }

    /**
     * Changes visibility only; mDisplayStatus and the reply listener are left as they were.
     */
    public void hidePostPanel() {
        mAudioRecorder.setVisibility(GONE);
    }

    public void setMaxRecordTime(long time) {
        mAudioRecorder.setMaxRecordTime(time);
    }

    public int getDisplayStatus() {
        return mDisplayStatus;
    }

    public void stopVoicePlaying() {
        mAudioRecorder.stopVoicePlaying();
    }

    public static void setCommentListener(ICommentListener commentListener) {
        mCommentListener = commentListener;
    }

}
