package com.tormevex.video;

/**
 * A video to play in a MediaView: its file (the article's landpage), cover picture, title, id and
 * author, as the list rows and detail screens build it from an article.
 */
public class VideoActicle {

    private final String videoUrl;
    private final String coverImageUrl;
    private final String title;
    /**
     * Boxed, so it may be null. All fields are fixed at construction.
     */
    private final Long id;
    private final String userName;

    public VideoActicle(String videoUrl, String coverImageUrl, String title, Long id, String userName) {
        this.videoUrl = videoUrl;
        this.coverImageUrl = coverImageUrl;
        this.title = title;
        this.id = id;
        this.userName = userName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public Long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }
}
