package com.tormevex.appupdate;

/**
 * One file to download (an app's APK, or a listening article's audio): where it comes from, the
 * title it is saved and shown under, the name it is kept by, and how far its download has got.
 */
public class AppDData {
    /**
     * The states are private; the change methods are the only way to move between them, and a new
     * item starts WAITING.
     */
    private static final int WAITING = 0;
    private static final int DOWNLOADING = 1;
    private static final int COMPLETED = 2;
    private static final int EXCEPTION = 3;

    private final String url;
    private final String title;
    private String fileName;
    private int contentLength;
    private int state = WAITING;

    public AppDData(String url, String title) {
        this.url = url;
        this.title = title;
        // The file name starts as the whole url until setFileName replaces it.
        this.fileName = url;
    }

    public String getResolvedUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * COMPLETED has no query method, so a completed item reads as neither downloading nor failed.
     */
    public boolean isDownloading() {
        return state == DOWNLOADING;
    }

    public boolean isException() {
        return state == EXCEPTION;
    }

    public void changeWaiting() {
        state = WAITING;
    }

    public void changeDownloading() {
        state = DOWNLOADING;
    }

    public void changeCompleted() {
        state = COMPLETED;
    }

    public void changeException() {
        state = EXCEPTION;
    }
}
