/*
 * Gathers static helpers the screens share: a connectivity check, the device id, full-screen
 * window flags, saving the ad setting as JSON in private preferences, and an interstitial show
 * that tolerates null. The two public static fields hold the ad slot placement for the whole
 * process, and nothing in this class writes them.
 */
package com.jalvomex.statuscreatorandownloader.india.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.jalvomex.statuscreatorandownloader.india.ads.AdConfig;

public class AppUtils {

    /**
     * Where ad slots go in the lists: before each video whose index i has i % adInterval ==
     * adPosition. No slot until the server's setting arrives.
     */
    public static int adPosition = -1;
    /**
     * Starts at 1 so the modulo in the placement rule never divides by zero. With interval 5 and
     * position 2, slots go before indexes 2, 7 and 12. While position stays -1, i % adInterval is
     * never negative for i >= 0, so no slot appears.
     */
    public static int adInterval = 1;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which reads as
        // offline; the driver's offline step sets exactly that.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID from the secure settings, which needs no permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Full screen, before the content is set. */
    public static void applyWindowFlags(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setupActivity(Activity activity) {
        // Only applies the window flags, so it too must run before setContentView.
        applyWindowFlags(activity);
    }

    public static void saveAdConfig(Context context, AdConfig adConfig) {
        // Stored under the key adConfig in the private "ads" preferences as Gson JSON. apply
        // updates memory at once and writes to disk asynchronously.
        context.getSharedPreferences("ads", Context.MODE_PRIVATE).edit()
                .putString("adConfig", new Gson().toJson(adConfig)).apply();
    }

    public static void showInterstitial(InterstitialAd interstitialAd, Activity activity) {
        // A null ad means none has loaded, and the call then does nothing instead of failing.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
