/*
 * Wraps an image selector panel and an audio recorder panel, with one button for each, so that at
 * most one panel is visible at a time. Both the button clicks and setImage go through
 * showImageSelector or showAudioRecorder, which hide the other panel and close the soft keyboard.
 * The selector and recorder decide when their "new" marker icons appear, through marker listeners
 * that this view registers. The chosen image file is held here, decoded to fit the selector, and
 * kept across state save and restore by its path alone; audio is read straight from the recorder.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormevex.publish.R;
import com.tormevex.publish.common.PublishUtils;

import java.io.File;

/**
 * 私信工具栏，图片选择器与语音录制器的容器
 *
 *
 */
public class PublishPostToolbar extends RelativeLayout implements View.OnClickListener {

    /**
     * Both panels are found once in init and are never null afterwards, so every delegating method
     * below assumes init has run.
     */
    private PublishImageSelector mImageSelector;
    private PublishAudioRecorder mAudioRecorder;
    private ImageView mImageMarker;
    private ImageView mAudioMarker;
    /**
     * The last file passed to setImage, even if it was null or missing on disk.
     */
    private File mImageFile;


    public PublishPostToolbar(Context context) {
        super(context);
        init();
    }

    public PublishPostToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishPostToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A background from XML attributes is kept; with none, a colour with zero alpha is set, so
        // the view draws nothing of its own.
        Drawable bg = getBackground();
        if (bg == null) {
            setBackgroundColor(0x00FFFFFF);
        }

        // Attaches the inflated layout directly under this view, so findViewById below searches
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_post_toolbar, this, true);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record_voice);
        mImageMarker = (ImageView) findViewById(R.id.im_new_photo);
        mAudioMarker = (ImageView) findViewById(R.id.im_new_voice);
        findViewById(R.id.im_choose_photo).setOnClickListener(this);
        findViewById(R.id.im_record_voice).setOnClickListener(this);
        // A clickable view consumes the touches it receives, so taps on empty toolbar space do not
        // reach the views behind it.
        setClickable(true);

        // The selector calls show or dismiss on this listener to toggle the photo marker icon;
        // this view only applies the visibility.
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
    }

    /**
     * Hides both panels but leaves the keyboard and the stored image unchanged; PublishPostView
     * calls it when a text field is touched.
     */
    public void minimize() {
        mImageSelector.setVisibility(GONE);
        mAudioRecorder.setVisibility(GONE);
    }

    private void showImageSelector() {
        mImageSelector.setVisibility(VISIBLE);
        mAudioRecorder.setVisibility(GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mImageSelector);
    }

    private void showAudioRecorder() {
        mAudioRecorder.setVisibility(VISIBLE);
        mImageSelector.setVisibility(GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_choose_photo) {
            showImageSelector();

        } else if (id == R.id.im_record_voice) {
            showAudioRecorder();
        }
    }

    public File getImage() {
        return mImageFile;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes pixels at a
     * reduced scale. For example, a 4000 by 3000 photo with a sample size of 4 becomes a 1000 by
     * 750 bitmap.
     */
    public void setImage(File file) {
        mImageFile = file;
        if (mImageFile != null && file.exists()) {
            // The selector is made visible before its size is read; a panel that was GONE and
            // never laid out reports 0 by 0 here, so the screen size is used instead.
            showImageSelector();

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), option);

            int sampleSize = PublishUtils.findBestSampleSize(mImageSelector, option.outWidth, option.outHeight);
            option.inSampleSize = sampleSize;

            option.inJustDecodeBounds = false;
            Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
            mImageSelector.setResult(image);
        }
    }

    public void setMaxRecordTime(long maxRecordTime) {
        mAudioRecorder.setMaxRecordTime(maxRecordTime);
    }

    public File getAudio() {
        return mAudioRecorder.getAudio();
    }

    public long getAudioLength() {
        return mAudioRecorder.getRecordLengthInMillis();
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

    @Override
    protected Parcelable onSaveInstanceState() {
        // The super call is required because View checks that it happened and throws if it did
        // not; its own returned state is dropped.
        super.onSaveInstanceState();
        Bundle data = new Bundle();

        if (mImageFile != null) {
            data.putString("imageFile", mImageFile.getAbsolutePath());
        }

        return data;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The parent gets null because a Bundle is not the saved-state type that View accepts.
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle data = (Bundle) state;

            // An image set before restoring is kept rather than replaced by the saved path.
            if (mImageFile == null) {
                String imagePath = data.getString("imageFile");
                if (imagePath != null) {
                    File file = new File(imagePath);
                    // Restoring goes through setImage, so the image is decoded again and the
                    // selector is shown.
                    setImage(file);
                }
            }
        }
    }
}
