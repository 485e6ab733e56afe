package com.tormevex.video;

import android.view.View;

import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

/**
 * Renders a video row or header: the binder's layout, with its MediaView (videoId) set to play the
 * response's video.
 */
public class VideoAdRenderer extends TataNativeAdRenderer {

    private final ViewBinder viewBinder;

    public VideoAdRenderer(ViewBinder viewBinder) {
        // The binder is also kept here because the MediaView is looked up by its videoId.
        super(viewBinder);
        this.viewBinder = viewBinder;
    }

    @Override
    public void renderAdView(View view, NativeResponse response) {
        // The common views are bound first, then the video.
        super.renderAdView(view, response);
        MediaView mediaView = (MediaView) view.findViewById(viewBinder.videoId);
        // A layout without a MediaView renders with no video.
        if (mediaView != null) {
            mediaView.setVideoAd(response.getVideoAd());
        }
    }

    /** Stops the video playing in view, if any. */
    public void stop(View view) {
        MediaView mediaView = (MediaView) view.findViewById(viewBinder.videoId);
        // Only a view that is playing is stopped.
        if (mediaView != null && mediaView.isPlaying()) {
            mediaView.stop();
        }
    }
}
