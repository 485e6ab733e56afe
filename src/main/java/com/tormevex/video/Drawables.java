package com.tormevex.video;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The player's own pictures: close button, control bar, full-screen button and big play button. */
public enum Drawables {
    VIDEO_CLOSE(R.drawable.video_close),
    VIDEO_BOTTOM_BG(R.drawable.video_bottom_bg),
    VIDEO_FULLSCREEN(R.drawable.video_btn_fullscreen),
    VIDEO_PLAY(R.drawable.video_play);

    private final int resId;

    Drawables(int resId) {
        this.resId = resId;
    }

    public Drawable decodeImage(Context context) {
        // Resolved through the given context's resources, with no theme, on every call.
        return context.getResources().getDrawable(resId);
    }
}
