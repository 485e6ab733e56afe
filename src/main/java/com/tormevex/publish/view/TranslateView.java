/*
 * Builds a reply editor that combines a text comment, an image selector and an audio recorder,
 * plus a button that switches speech recognition between English and Chinese. The show and
 * minimize methods each set the visibility of the comment title, the selector and the recorder
 * together, store a display status and report it to the reply listener. setImage decodes a
 * downsampled bitmap into the selector. State is saved and restored through a Bundle carrying the
 * image path, the comment text and the display status. hasContent checks text, image and audio
 * together to tell whether there is anything to post.
 */
package com.tormevex.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.publish.R;
import com.tormevex.publish.common.PublishUtils;

import java.io.File;

public class TranslateView extends LinearLayout implements View.OnClickListener {

    /**
     * Display status codes stored in mDisplayStatus, reported through notifyDisplayStatusChanged
     * and written under display_status when state is saved.
     */
    public static final int DISPLAY_STATUS_MINIMUM = 1;
    public static final int DISPLAY_STATUS_IMAGE_SELECTOR = 2;
    public static final int DISPLAY_STATUS_AUDIO_RECORDER = 3;
    public static final int DISPLAY_STATUS_COMMENT_EDITOR = 4;

    private TextView mCommentTitle;
    private PublishAudioRecorder mAudioRecorder;
    private PublishImageSelector mImageSelector;
    private EditText mComment;
    /**
     * Holds the file last passed to setImage, even when that file did not exist, so getImage can
     * return a missing file.
     */
    private File mImageFile;
    private int mDisplayStatus = DISPLAY_STATUS_MINIMUM;

    private ImageView mAudioMarker;

    private View mReply;
    private IReplyListener mReplyListener;
    /**
     * Static, so setCommentListener replaces the listener for every instance at once.
     */
    private static ICommentListener mCommentListener;

    public TranslateView(Context context) {
        super(context);
        init();
    }

    public TranslateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
	public TranslateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registers this view as the click listener for the record, language and publish views, and
     * sets up marker and comment listeners. languageView is looked up here, so it is ready before
     * switchLanuage can run.
     */
    private void init() {
        setOrientation(VERTICAL);

        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_publish_replay_translate, this, true);


        findViewById(R.id.im_record_voice).setOnClickListener(this);
        findViewById(R.id.languageSelect).setOnClickListener(this);
        languageView  =  (ImageView) findViewById(R.id.languageSelect);
        mComment = (EditText) findViewById(R.id.tv_comment_fake);
        mCommentTitle = (TextView) findViewById(R.id.tv_comment_title);

        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);

        mAudioMarker = (ImageView) findViewById(R.id.im_new_voice);


        mReply = findViewById(R.id.tv_publish);
        mReply.setOnClickListener(this);

        // The image marker callbacks do nothing; only the audio marker below shows or hides an
        // indicator.
        mImageSelector.setImageMarkerListener(new IMarkerListener() {
			@Override
			public void show() {
				
			}

			@Override
			public void dismiss() {
				
			}
		});
        // The recorder calls show and dismiss to toggle the new-voice indicator mAudioMarker.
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
        // The comment field has its own click and focus listeners, which report straight to the
        // static comment listener instead of passing through onClick.
        mComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCommentListener != null) {
	                mCommentListener.editClick(getContext());
	            }

			}
		});
        mComment.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mCommentListener != null) {
	                mCommentListener.editFocus(getContext(), hasFocus);
	            }

			}
		});
        
        // Starts recognition in English, which matches lanuage starting at 0.
        RecognitionDataMan.getDataMan().setEnLanguage();


    }


    public void minimize() {
        setBackgroundColor(getResources().getColor(R.color.transparent));
        mComment.setVisibility(VISIBLE);
        mCommentTitle.setVisibility(GONE);
        mImageSelector.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.GONE);

        mDisplayStatus = DISPLAY_STATUS_MINIMUM;
        notifyDisplayStatusChanged();
    }

    /**
     * Clears the text, the recorder and selector contents and the stored image path, but leaves
     * the display status and the visible panels as they were.
     */
    public void clean() {
        mComment.setText("");
        mAudioRecorder.clean();
        mImageSelector.clean();
        mImageFile = null;
    }

    /**
     * Dispatches by view id; after any click, matched or not, the comment listener receives
     * editFocus(true).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_choose_photo) {
            showImageSelector();
        } else if(id == R.id.languageSelect){
        	switchLanuage();
        }else if (id == R.id.im_record_voice) {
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
        mComment.setVisibility(VISIBLE);
        mCommentTitle.setVisibility(GONE);
        mImageSelector.setVisibility(View.VISIBLE);
        mAudioRecorder.setVisibility(View.GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mImageSelector);

        mDisplayStatus = DISPLAY_STATUS_IMAGE_SELECTOR;
        notifyDisplayStatusChanged();
    }

    private void notifyDisplayStatusChanged() {
        if (mReplyListener != null) {
            mReplyListener.onDisplayStatusChanged(mDisplayStatus);
        }
    }


    /**
     * 0 selects English recognition and 1 selects Chinese; switchLanuage flips between them.
     */
    public int lanuage = 0;
    
    private ImageView languageView;
    /**
     * Each call flips the flag, swaps the toolbar icon, sets the recognizer language and shows a
     * toast. Starting from 0, one call gives 1 and Chinese, and a second call returns to 0 and
     * English.
     */
    public void switchLanuage(){
    	if(lanuage == 0){
    		lanuage = 1;
    		languageView.setImageResource(R.drawable.ic_publish_toolbar_zh);
    		RecognitionDataMan.getDataMan().setChineseLanguage();
    		ToastUtils.show("已切换到中文语音模式");

    	}else{
    		lanuage = 0;
    		languageView.setImageResource(R.drawable.ic_publish_toolbar_en);
    		RecognitionDataMan.getDataMan().setEnLanguage();
    		ToastUtils.show("已切换到英文语音模式");
    	}

    }

    /**
     * Hides the soft keyboard so it does not cover the recorder being shown.
     */
    public void showAudioRecorder() {
        mComment.setVisibility(VISIBLE);
        mCommentTitle.setVisibility(GONE);
        mImageSelector.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.VISIBLE);
        PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);
        
        mDisplayStatus = DISPLAY_STATUS_AUDIO_RECORDER;
        notifyDisplayStatusChanged();
    }

    /**
     * Only the editor state shows the comment title; every other state hides it.
     */
    public void showComment() {
        mComment.setVisibility(VISIBLE);
        mCommentTitle.setVisibility(VISIBLE);
        mImageSelector.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.GONE);

        mDisplayStatus = DISPLAY_STATUS_COMMENT_EDITOR;
        notifyDisplayStatusChanged();
    }

    public void setText(String text) {
        mComment.setText(text);
    }

    /**
     * Stores the file before checking it, so a missing file still becomes mImageFile while the
     * selector receives a null result.
     */
    public void setImage(File image) {
        mImageFile = image;

        if (image != null && image.exists()) {
            // Shows the selector before measuring it; if layout has not run yet its width and
            // height are still 0, so the screen size bounds the sample size instead.
            showImageSelector();

            // The first decode with inJustDecodeBounds reads only outWidth and outHeight and
            // allocates no pixels. The second decode uses the chosen inSampleSize; a value of 4,
            // for example, turns a 4000x3000 image into about 1000x750.
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getAbsolutePath(), option);
            option.inSampleSize = PublishUtils.findBestSampleSize(mImageSelector, option.outWidth, option.outHeight);
            option.inJustDecodeBounds = false;

            Bitmap result = BitmapFactory.decodeFile(image.getAbsolutePath(), option);
            mImageSelector.setResult(result);
        } else {
            mImageSelector.setResult(null);
        }
    }

    public File getImage() {
        return mImageFile;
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

    public void setImageSelectorActionListener(IImageSelectorActionListener imageSelectorActionListener) {
        mImageSelector.setImageSelectorActionListener(imageSelectorActionListener);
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

    public String getComment() {
        return mComment.getText().toString();
    }

    /**
     * With allSpace true the text is trimmed first, so a comment of only spaces counts as empty.
     * For example, two spaces with allSpace false return true, but with allSpace true they return
     * false unless there is media. An existing image or audio file makes the result true whatever
     * the text is.
     */
    public boolean hasContent(boolean allSpace) {
        String txt = allSpace ? getComment().trim() : getComment();

        return !TextUtils.isEmpty(txt)
                || (getImage() != null && getImage().exists())
                || (getAudio() != null && getAudio().exists());
    }

    /**
     * Returns a Bundle in place of the superclass state. The imageFile key is written only when an
     * image is set, so on restore it reads as null otherwise.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();

        Bundle data = new Bundle();
        if (mImageFile != null) {
            data.putString("imageFile", mImageFile.getAbsolutePath());
        }
        data.putString("comment", getComment());
        data.putInt("display_status", mDisplayStatus);

        return data;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Passes null up because the saved Bundle carries no superclass state.
        super.onRestoreInstanceState(null);

        if (state != null) {
            Bundle data = (Bundle) state;

            // An image that is already set is kept rather than replaced by the saved path. A
            // restored path goes through setImage, which also shows the image selector before the
            // saved status is applied below.
            if (mImageFile == null) {
                String imageFilePath = data.getString("imageFile");
                if (imageFilePath != null) {
                    File imageFile = new File(imageFilePath);
                    setImage(imageFile);
                }
            }

            String comment = data.getString("comment");
            mComment.setText(comment);

            // A missing key yields 0, which matches no branch, so the panels stay as setImage or
            // the earlier state left them.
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
     * True when either the selector or the recorder is visible.
     */
    public boolean isPostPanelVisible() {
        return mImageSelector.getVisibility() == VISIBLE
                || mAudioRecorder.getVisibility() == VISIBLE;
    }

    /**
     * Changes visibility only; mDisplayStatus and the reply listener are left as they were.
     */
    public void hidePostPanel() {
        mImageSelector.setVisibility(GONE);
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
