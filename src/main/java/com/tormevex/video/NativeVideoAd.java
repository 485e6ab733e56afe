package com.tormevex.video;

import android.content.Context;
import android.net.Uri;

import com.tormevex.sdk.nativeads.NativeResponse;

/**
 * What a MediaView plays: the video of a response, its duration once known, and the strategy that
 * loads it into the play view (the downloaded copy when there is one, else the file streamed from
 * its URL).
 */
public class NativeVideoAd {

    private final VideoActicle video;
    private final NativeResponse nativeResponse;
    private int dura;

    /**
     * The video parameter shadows the field, so the strategy loads the ad it is handed.
     */
    private final VideoStrategy strategy = new VideoStrategy() {
        @Override
        public void loadVideo(NativeVideoAd video, VideoPlayView videoPlay, Context ctx) {
            // The load is marked as started before any path or URI is set.
            videoPlay.setStartLoad(true);
            String url = video.getVideoUrl();
            // A downloaded copy is played from disk and never streamed.
            if (VideoDownloadMgr.isVideoExist(url)) {
                videoPlay.setVideoPath(VideoDownloadMgr.getVideoPath(url));
            } else {
                videoPlay.setVideoURI(Uri.parse(url));
                // Only when there is no downloaded copy does the video go to
                // VideoDownloadMgr.checkLoadVideo.
                VideoDownloadMgr.checkLoadVideo(video);
            }
        }
    };

    public NativeVideoAd(VideoActicle video, NativeResponse nativeResponse) {
        this.video = video;
        this.nativeResponse = nativeResponse;
    }

    public String getVideoUrl() {
        return video.getVideoUrl();
    }

    public String getCoverImageUrl() {
        return video.getCoverImageUrl();
    }

    public VideoStrategy getStrategy() {
        return strategy;
    }

    public NativeResponse getNativeResponse() {
        return nativeResponse;
    }

    public int getDura() {
        return dura;
    }

    public void setDura(int dura) {
        this.dura = dura;
    }
}
