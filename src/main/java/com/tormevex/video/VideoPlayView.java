package com.tormevex.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * The video surface of a MediaView: a VideoView that remembers whether a load was started, the
 * size of the prepared video, and the size it is scaled to.
 */
public class VideoPlayView extends VideoView {

    /**
     * These stay false and 0 until a load starts or the video is prepared.
     */
    private boolean startLoad;
    private int videoWidth;
    private int videoHeight;
    private int scaleWidth;
    private int scaleHeight;

    public VideoPlayView(Context context) {
        super(context);
    }

    public boolean isStartLoad() {
        return startLoad;
    }

    public void setStartLoad(boolean startLoad) {
        this.startLoad = startLoad;
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        // The size is recorded before the caller's listener runs, so it can already read
        // getVideoWidth.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                listener.onPrepared(mp);
            }
        });
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** Shows the video at width x height pixels. */
    public void setVideoScale(int width, int height) {
        scaleWidth = width;
        scaleHeight = height;
        // This forces onMeasure to apply the new size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive. setVideoScale(640, 360) measures exactly 640x360 whatever
        // the parent asks, and 0 restores normal measuring.
        if (scaleWidth > 0 && scaleHeight > 0) {
            setMeasuredDimension(scaleWidth, scaleHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
