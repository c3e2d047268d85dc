/*
 * Builds one media cache when the process starts and publishes it through a static field, so every
 * player reads through the same cache directory instead of each making its own.
 */
package com.jalvomex.statuscreatorandownloader.india;

import android.app.Application;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class MyApplication extends Application {

    /** Cache that the video feed plays through, so a video seen once is not fetched again. */
    public static SimpleCache mediaCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // SimpleCache locks its folder, so a second instance on the same media directory would
        // fail; creating it once here keeps a single owner. Least recently used spans are evicted
        // once the total passes 100 * 1024 * 1024 = 104,857,600 bytes.
        mediaCache = new SimpleCache(new File(getCacheDir(), "media"),
                new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024), new ExoDatabaseProvider(this));
    }
}
