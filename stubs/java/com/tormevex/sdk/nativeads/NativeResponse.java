// Stand-in for the native ad SDK: one ad's content. No ads are ever loaded here, so none is created by the SDK;
// the app builds one around each video it plays (its MediaView plays the response's video). Impressions and
// clicks are recorded nowhere.
package com.tormevex.sdk.nativeads;

import android.view.View;

import com.tormevex.video.NativeVideoAd;
import com.tormevex.video.VideoActicle;

public class NativeResponse {

    private final String creativeId;
    private final String title;
    private final String text;
    private final String mainImageUrl;
    private NativeVideoAd videoAd;

    public NativeResponse(String creativeId, String title, String text, String mainImageUrl) {
        this.creativeId = creativeId;
        this.title = title;
        this.text = text;
        this.mainImageUrl = mainImageUrl;
    }

    public NativeResponse(VideoActicle video) {
        this(String.valueOf(video.getId()), video.getTitle(), video.getUserName(), video.getCoverImageUrl());
        this.videoAd = new NativeVideoAd(video, this);
    }

    public NativeVideoAd getVideoAd() {
        return videoAd;
    }

    public void recordImpression(View view) {
    }

    public void recordClick(View view) {
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }
}
