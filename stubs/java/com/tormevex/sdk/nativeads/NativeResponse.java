// Stand-in for the native ad SDK: one ad's content. No ads are ever loaded here, so none is created by the SDK.
package com.tormevex.sdk.nativeads;

public class NativeResponse {

    private final String creativeId;
    private final String title;
    private final String text;
    private final String mainImageUrl;

    public NativeResponse(String creativeId, String title, String text, String mainImageUrl) {
        this.creativeId = creativeId;
        this.title = title;
        this.text = text;
        this.mainImageUrl = mainImageUrl;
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
