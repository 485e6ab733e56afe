package com.tormevex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The full-screen player: plays the video MediaView hands over through VideoTransitionCache under
 * its URL (extra "videourl"), from the position saved for it.
 */
public class TTVideoActivity extends Activity {

    /** The inline view that opened full screen. */
    private static MediaView mediaViewRefer;

    public static void setMediaViewRefer(MediaView mediaView) {
        mediaViewRefer = mediaView;
    }

    /** Closing the full-screen player stops the inline one too. */
    public static void stopMedia() {
        if (mediaViewRefer != null) {
            mediaViewRefer.stop();
        }
    }

    public static void openVideo(Context context, String videoUrl) {
        Intent intent = new Intent(context, TTVideoActivity.class);
        // Added always, so openVideo works from any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videourl", videoUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The video must be put in VideoTransitionCache under this URL before opening; otherwise
        // the screen closes at once.
        NativeVideoAd videoAd = VideoTransitionCache.getVideoTransitionCache().get(getIntent().getStringExtra("videourl"));
        if (videoAd == null) {
            finish();
            return;
        }
        MediaView mediaView = new MediaView(this);
        // Both are set before setVideoAd and play, so the view plays as full screen in this
        // activity.
        mediaView.attachActivity = this;
        mediaView.isFullScreen = 1;
        setContentView(mediaView);
        mediaView.setVideoAd(videoAd);
        mediaView.play();
    }
}
