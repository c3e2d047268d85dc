/* Stand-in for the Google Mobile Ads SDK, which no registry serves with this API: see README.md. */
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Has no setters; the SDK's Builder also sets keywords and a content URL.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
