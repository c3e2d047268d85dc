/* Stand-in for the Google Mobile Ads SDK, which no registry serves with this API: see README.md. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /**
     * Takes only a message; the SDK's LoadAdError also carries response info.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
