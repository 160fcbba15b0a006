// Stand-in for Google Mobile Ads' AdRequest (the ad service is not served here; see README).
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in service never has an ad to give for one.
 */
public final class AdRequest {
    /** The failed-to-load code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
