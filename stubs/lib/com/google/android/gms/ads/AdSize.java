// Stand-in for Google Mobile Ads' AdSize (the ad service is not served here; see README).
package com.google.android.gms.ads;

/**
 * A banner size; only the smart banner the app asks for.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
