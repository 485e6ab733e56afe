/*
 * Builds a post editor from a title field, a content field and a PublishPostToolbar that holds the
 * image and audio attachments. Touching either text field collapses the toolbar's panels and still
 * lets the field handle the touch. Attachment getters, setters and listener setters simply forward
 * to the toolbar. Only the title and content text are saved and restored here; the toolbar saves
 * its image path under its own id.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tormevex.publish.R;

import java.io.File;

/**
 * 发表心情发表器
 *
 *
 */
public class PublishPostView extends RelativeLayout {

    /**
     * Applied in init as the title limit until setMaxTitleLength is called again.
     */
    private final int DEFAULT_MAX_TITLE_LENGTH = 25;
    private EditText mTitle;
    private EditText mContent;
    private PublishPostToolbar mToolbar;

    public PublishPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishPostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_post, this, true);
        mTitle = (EditText) findViewById(R.id.edit_title);
        mContent = (EditText) findViewById(R.id.edit_content);
        mToolbar = (PublishPostToolbar) findViewById(R.id.post_toolbar);

        // Returning false leaves the event unconsumed, so the field still takes focus, places the
        // cursor and opens the keyboard after the panels are hidden.
        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mToolbar.minimize();
                return false;
            }
        });

        mTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mToolbar.minimize();
                return false;
            }
        });

        // Runs after the fields are found; no content limit is set by default.
        setMaxTitleLength(DEFAULT_MAX_TITLE_LENGTH);
    }

    public void setTitleHint(String hint) {
        mTitle.setHint(hint);
    }

    /**
     * setFilters replaces all of the field's input filters, so any filter from the layout is
     * dropped. A LengthFilter of 25 cuts typed or pasted text at 25 characters.
     */
    public void setMaxTitleLength(int maxLength) {
        mTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setContentHint(String hint) {
        mContent.setHint(hint);
    }

    /**
     * Replaces the content field's filters the same way that setMaxTitleLength does for the title.
     */
    public void setMaxContentLength(int maxLength) {
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public File getImage() {
        return mToolbar.getImage();
    }

    public void setImage(File file) {
        mToolbar.setImage(file);
    }

    public File getAudio() {
        return mToolbar.getAudio();
    }

    public long getAudioLength() {
        return mToolbar.getAudioLength();
    }

    public void setMaxRecordTime(long maxRecordTime) {
        mToolbar.setMaxRecordTime(maxRecordTime);
    }

    public void setImageSelectorActionListener(IImageSelectorActionListener l) {
        mToolbar.setImageSelectorActionListener(l);
    }

    public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
        mToolbar.setAudioRecorderActionListener(l);
    }

    public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
        mToolbar.setAudioPlayerActionListener(l);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public String getContent() {
        return mContent.getText().toString();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Called only because View demands the super call; its result is not returned.
        super.onSaveInstanceState();
        Bundle data = new Bundle();
        data.putString("title", mTitle.getText().toString());
        data.putString("content", mContent.getText().toString());
        return data;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A null is passed to the parent because the Bundle from onSaveInstanceState is not a
        // saved-state object that View would accept.
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle data = (Bundle) state;
            // A missing key gives null, which setText shows as empty text.
            mTitle.setText(data.getString("title"));
            mContent.setText(data.getString("content"));
        }
    }
}
