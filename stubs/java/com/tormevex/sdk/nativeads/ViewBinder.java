// Stand-in for the native ad SDK: which layout an ad row uses and the ids of its title, text, main image, video
// and video time views.
package com.tormevex.sdk.nativeads;

public class ViewBinder {

    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int mainImageId;
    public final int videoId;
    public final int timeId;

    private ViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.mainImageId = builder.mainImageId;
        this.videoId = builder.videoId;
        this.timeId = builder.timeId;
    }

    public static class Builder {

        private final int layoutId;
        private int titleId;
        private int textId;
        private int mainImageId;
        private int videoId;
        private int timeId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder videoId(int videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder timeId(int timeId) {
            this.timeId = timeId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
