/*
 * Carries one video's fields as Gson fills them from the server's JSON. The adapters read the
 * public fields directly, and setters exist for code that builds or updates an item. liked and the
 * three counts drive the feed's like icon and button labels, so an item redraws only after they
 * change and the adapter is notified.
 */
package com.jalvomex.statuscreatorandownloader.india.videostatus.model;

/** One video as the server lists it; the media paths are relative to the server's base URL. */
public class VideoItem {

    /**
     * Sent as the "videoId" extra when a search tile opens the feed.
     */
    public int id;
    public String title;
    public String category;
    public String videoUrl;
    public String playbackUrl;
    public int likes;
    public int downloads;
    public int shares;
    public boolean liked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
