/*
 * Holds the ad setting parsed from the server's JSON, with private fields filled by Gson and read
 * through getters. The disabled and hidden flags are ints that the tests set to 1 to turn ads off
 * and to 0 to turn them back on.
 */
package com.jalvomex.statuscreatorandownloader.india.ads;

/** The server's ad setting for this app: where ad slots go in the lists and which interstitial to load. */
public class AdConfig {

    private int adPosition;
    private int adInterval;
    private int adsDisabled;
    private int adsHidden;
    private String interstitialId;

    public int getAdPosition() {
        return adPosition;
    }

    public int getAdInterval() {
        return adInterval;
    }

    public int getAdsDisabled() {
        return adsDisabled;
    }

    public int getAdsHidden() {
        return adsHidden;
    }

    public String getInterstitialId() {
        return interstitialId;
    }
}
