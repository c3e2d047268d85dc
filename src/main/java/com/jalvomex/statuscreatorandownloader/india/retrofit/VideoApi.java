/*
 * Declares the server endpoints as Retrofit calls. The category and search calls post a JSON body
 * and return a VideoResponse page, the ad call returns a list of settings for a package name, and
 * the video call pages items through query parameters.
 */
package com.jalvomex.statuscreatorandownloader.india.retrofit;

import com.google.gson.JsonObject;
import com.jalvomex.statuscreatorandownloader.india.ads.AdConfig;
import com.jalvomex.statuscreatorandownloader.india.d.VideoResponse;
import com.jalvomex.statuscreatorandownloader.india.videostatus.model.VideoItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The app's server calls. */
public interface VideoApi {

    @POST("categoryVideos.php")
    Call<VideoResponse> getCatVideo(@Body JsonObject params);

    @POST("searchVideos.php")
    Call<VideoResponse> getSearchedVideo(@Body JsonObject params);

    @GET("ads.php")
    Call<List<AdConfig>> getAdsData(@Query("app") String packageName);

    /**
     * All four values become URL query parameters, so page 2 and id 10 produce page=2 and id=10 in
     * the query string alongside device-id and action.
     */
    @GET("videos.php")
    Call<List<VideoItem>> getVideosListByVideoId(@Query("page") int page, @Query("device-id") String deviceId,
                                                 @Query("action") String action, @Query("id") int videoId);
}
