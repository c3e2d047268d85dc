/*
 * Lazily builds a single Retrofit-backed VideoApi shared by every caller, with JSON parsed by
 * Gson. Callbacks are posted to the main looper, so enqueue callbacks can touch views directly.
 * getVideoApi and getAdsApi both return this same instance.
 */
package com.jalvomex.statuscreatorandownloader.india.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit on the app's server, answering on the main thread. */
public class ApiClient {

    public static final String BASE_URL = "http://videohub.example/api/";

    private static VideoApi api;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two clients.
     */
    public static synchronized VideoApi getInstance() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(VideoApi.class);
        }
        return api;
    }

    public static VideoApi getVideoApi() {
        return getInstance();
    }

    public static VideoApi getAdsApi() {
        return getInstance();
    }
}
