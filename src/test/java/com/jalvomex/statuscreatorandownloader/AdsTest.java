/*
 * Runs the feed through AppDriver against VideoServer and counts log entries under the Ads tag as
 * the number of interstitials shown. Each case opens the feed at video 10, downloads, swipes to
 * the next item and downloads again. The second download therefore checks that an interstitial is
 * not shown twice.
 */
package com.jalvomex.statuscreatorandownloader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jalvomex.statuscreatorandownloader.india.videostatus.VideoStatusListActivityOnline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

import videohub.VideoServer;

/** The feed's interstitial, loaded only when the server's setting allows ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Building the driver starts the server, and that field initializer is why the constructor
     * declares IOException.
     */
    private final AppDriver app = new AppDriver();

    public AdsTest() throws IOException {
    }

    private int adsShownAfterTwoDownloads(int videoId) {
        app.open(new Intent(RuntimeEnvironment.getApplication(), VideoStatusListActivityOnline.class).putExtra("videoId", videoId));
        app.click("download", 1);
        app.swipe("recyclerview", true);
        app.click("download", 1);
        // The count covers every Ads entry logged so far in the test, not just those since this
        // open, so repeated calls in one test add up; with an expected 0 the total stays exact.
        return ShadowLog.getLogsForTag("Ads").size();
    }

    @Test
    public void aDownloadShowsTheLoadedInterstitialOnce() {
        assertEquals(1, adsShownAfterTwoDownloads(10));
    }

    @Test
    public void noInterstitialWhenAdsAreDisabledOrHidden() {
        // Each flag is set alone and reset in finally, so a failing assertion does not leave ads
        // off for later tests that share the static server setting.
        for (String field : new String[]{"adsDisabled", "adsHidden"}) {
            VideoServer.setAdSetting(field, 1);
            try {
                assertEquals(0, adsShownAfterTwoDownloads(10));
            } finally {
                VideoServer.setAdSetting(field, 0);
            }
        }
    }
}
