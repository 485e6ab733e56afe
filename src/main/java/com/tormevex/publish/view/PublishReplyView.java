/*
 * Drives a reply composer that switches between four display states: minimum, image selector,
 * audio recorder and comment editor. Each show method, and minimize, sets the visibility of the
 * comment field, its title and the two attachment panels, records the state and reports it to the
 * reply listener. The publish button calls the reply listener, and comment clicks and focus
 * changes go to a comment listener held in a static field, which every instance shares. The image
 * file, comment text and display state are saved as a Bundle; on restore the saved state is
 * replayed through the matching show method. hasContent decides whether there is anything worth
 * sending.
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
import com.tormevex.publish.R;
import com.tormevex.publish.common.PublishUtils;

import java.io.File;

/**
 * 回复发表器
 *
 *
 */
public class PublishReplyView extends LinearLayout implements View.OnClickListener {

    /**
     * Values stored in mDisplayStatus, passed to onDisplayStatusChanged and saved in the state
     * Bundle.
     */
    public static final int DISPLAY_STATUS_MINIMUM = 1;
    public static final int DISPLAY_STATUS_IMAGE_SELECTOR = 2;
    public static final int DISPLAY_STATUS_AUDIO_RECORDER = 3;
    public static final int DISPLAY_STATUS_COMMENT_EDITOR = 4;

    /**
     * 装饰View
     */
    private TextView mCommentTitle;
    /**
     * Every display state leaves this field visible, so only its title and the two panels change.
     */
    private EditText mComment;

    private PublishImageSelector mImageSelector;
    private PublishAudioRecorder mAudioRecorder;
    private ImageView mImageMarker;
    private ImageView mAudioMarker;

    private File mImageFile;
    /**
     * The publish view; its clicks reach onClick and call the reply listener.
     */
    private View mReply;
    private IReplyListener mReplyListener;

    /**
     * Changed only by the show methods and minimize, and by restore; hidePostPanel and clean leave
     * it as it is.
     */
    private int mDisplayStatus = DISPLAY_STATUS_MINIMUM;

    public PublishReplyView(Context context) {
        super(context);
        init();
    }

    public PublishReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public PublishReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_publish_replay, this, true);
        findViewById(R.id.im_choose_photo).setOnClickListener(this);
        findViewById(R.id.im_record_voice).setOnClickListener(this);
        mComment = (EditText) findViewById(R.id.tv_comment_fake);
        mCommentTitle = (TextView) findViewById(R.id.tv_comment_title);
        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        mImageMarker = (ImageView) findViewById(R.id.im_new_photo);
        mAudioMarker = (ImageView) findViewById(R.id.im_new_voice);
        mReply = findViewById(R.id.tv_publish);

        mReply.setOnClickListener(this);

        mImageSelector.setImageMarkerListener(new IMarkerListener() {
            @Override
            public void show() {
                mImageMarker.setVisibility(VISIBLE);
            }

            @Override
            public void dismiss() {
                mImageMarker.setVisibility(GONE);
            }
        });

        mAudioRecorder.setAudioMarkerListener(new IMarkerListener() {
            @Override
            public void show() {
                mAudioMarker.setVisibility(VISIBLE);
            }

            @Override
            public void dismiss() {
                mAudioMarker.setVisibility(GONE);
            }
        });

        // This listener handles clicks on the comment field instead of this view's onClick.
        mComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The static listener is read when the event fires, so setting it after the view
                // is built still takes effect.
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
        // Runs for every new instance, through the shared RecognitionDataMan instance.
        RecognitionDataMan.getDataMan().setEnLanguage();
    }

    public void minimize() {
        // Clears the background so that only the comment field shows in the minimum state.
        setBackgroundColor(getResources().getColor(R.color.transparent));
        mComment.setVisibility(VISIBLE);
        mCommentTitle.setVisibility(View.GONE);
        mImageSelector.setVisibility(GONE);
        mAudioRecorder.setVisibility(GONE);

        mDisplayStatus = DISPLAY_STATUS_MINIMUM;
        notifyDisplayStatusChanged();
    }

    /**
     * Clears the content but not the display state, so no status change is reported.
     */
    public void clean() {
        mComment.setText("");
        mAudioRecorder.clean();
        mImageSelector.clean();
        mImageFile = null;
    }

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
            // The keyboard is hidden only when a reply listener is set.
            if (mReplyListener != null) {
                mReplyListener.doReply();
                PublishUtils.hideSoftInputMethod(getContext(), v);
            }

        }

        // Runs after every click handled here, including publish, and reports the comment as
        // focused.
        if (mCommentListener != null) {
            mCommentListener.editFocus(getContext(), true);
        }

    }

    /**
     * Keeps the comment field visible but hides its title, shows the selector, hides the recorder
     * and closes the keyboard, then reports the new state.
     */
    public void showImageSelector() {

        mComment.setVisibility(VISIBLE);
        mCommentTitle.setVisibility(View.GONE);
        mImageSelector.setVisibility(VISIBLE);
        mAudioRecorder.setVisibility(GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mImageSelector);

        mDisplayStatus = DISPLAY_STATUS_IMAGE_SELECTOR;
        notifyDisplayStatusChanged();
    }

    private void notifyDisplayStatusChanged() {
        // Copies the field so that the null check and the call use the same listener.
        IReplyListener l = mReplyListener;
        if (l != null) {
            l.onDisplayStatusChanged(mDisplayStatus);
        }
    }

    public void showAudioRecorder() {
        mComment.setVisibility(VISIBLE);
        mCommentTitle.setVisibility(View.GONE);
        mImageSelector.setVisibility(GONE);
        mAudioRecorder.setVisibility(VISIBLE);
        PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);

        mDisplayStatus = DISPLAY_STATUS_AUDIO_RECORDER;
        notifyDisplayStatusChanged();
    }

    public void showComment() {
        mComment.setVisibility(VISIBLE);
        mCommentTitle.setVisibility(View.VISIBLE);
        mImageSelector.setVisibility(GONE);
        mAudioRecorder.setVisibility(GONE);

        mDisplayStatus = DISPLAY_STATUS_COMMENT_EDITOR;
        notifyDisplayStatusChanged();
    }

    public void setText(String text) {
        mComment.setText(text);
    }

    /**
     * Unlike the toolbar, a null or missing file also clears the selector's bitmap. Bounds are
     * decoded first so the sample size can be chosen before any pixels are loaded.
     */
    public void setImage(File file) {
        mImageFile = file;
        if (file != null && file.exists()) {
            // The selector is shown first so its measured size can bound the sample size; if it
            // has not been laid out, the size is 0 and the screen size is used instead.
            showImageSelector();

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), option);

            int sampleSize = PublishUtils.findBestSampleSize(mImageSelector, option.outWidth,
                    option.outHeight);
            option.inSampleSize = sampleSize;

            option.inJustDecodeBounds = false;
            Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
            mImageSelector.setResult(image);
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
     * Calls toString on whatever the recorder returns.
     */
    public String getTranslateText() {
        return mAudioRecorder.getTranslateText().toString();
    }

    public void setImageSelectorActionListener(IImageSelectorActionListener l) {
        mImageSelector.setImageSelectorActionListener(l);
    }

    public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
        mAudioRecorder.setAudioRecorderActionListener(l);
    }

    public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
        mAudioRecorder.setAudioPlayerActionListener(l);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setReplyListener(IReplyListener listener) {
        mReplyListener = listener;
    }


    public String getComment() {
        return mComment.getText().toString();
    }

    /**
     * With trim on, a comment of only spaces, such as "   ", becomes "" and does not count; with
     * trim off it does. An image or audio counts only if its file still exists on disk.
     */
    public boolean hasContent(boolean trim) {
        String comment;
        if (trim) {
            comment = getComment().trim();
        } else {
            comment = getComment();
        }
        return (!TextUtils.isEmpty(comment)) ||
                (getImage() != null && getImage().exists()) ||
                (getAudio() != null && getAudio().exists());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle data = new Bundle();

        if (mImageFile != null) {
            data.putString("imageFile", mImageFile.getAbsolutePath());
        }

        // The comment text is always saved, even when it is empty.
        data.putString("comment", getComment());


        data.putInt("display_status", mDisplayStatus);

        return data;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle data = (Bundle) state;

            // A restored image path is applied only when no image has been set yet.
            if (mImageFile == null) {
                String imagePath = data.getString("imageFile");
                if (imagePath != null) {
                    File file = new File(imagePath);
                    // setImage shows the selector and reports the image selector state; the saved
                    // state below then overrides it.
                    setImage(file);
                }
            }

            String comment = data.getString("comment");
            mComment.setText(comment);

            // A Bundle without this key gives 0, which matches no branch, so the panels stay as
            // they are and the field holds 0.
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
     * Checks the panels' real visibility rather than mDisplayStatus, since the two can differ
     * after hidePostPanel.
     */
    public boolean isPostPanelVisible() {
        return (mImageSelector.getVisibility() == View.VISIBLE)
                || (mAudioRecorder.getVisibility() == View.VISIBLE);
    }

    /**
     * Hides both panels without updating mDisplayStatus or notifying the reply listener.
     */
    public void hidePostPanel() {
        mImageSelector.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.GONE);
    }

    public void setMaxRecordTime(long maxRecordTime) {
        mAudioRecorder.setMaxRecordTime(maxRecordTime);
    }


    public int getDisplayStatus() {
        return mDisplayStatus;
    }

    public void stopVoicePlaying() {
        mAudioRecorder.stopVoicePlaying();
    }

    /**
     * Static, so one listener serves every PublishReplyView, and setting it replaces the listener
     * for all of them.
     */
    private static ICommentListener mCommentListener;

    public static void setCommentListener(ICommentListener commentListener) {
        mCommentListener = commentListener;
    }


}
