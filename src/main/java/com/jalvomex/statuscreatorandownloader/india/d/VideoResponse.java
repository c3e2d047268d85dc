/*
 * Wraps the list under the videos key of a page response; Gson leaves it null when the key is
 * missing, rather than giving an empty list.
 */
package com.jalvomex.statuscreatorandownloader.india.d;

import com.jalvomex.statuscreatorandownloader.india.videostatus.model.VideoItem;

import java.util.List;

/** One page of the category or search call. */
public class VideoResponse {

    private List<VideoItem> videos;

    public List<VideoItem> getVideos() {
        return videos;
    }
}
