// Stand-in for Google Mobile Ads' AdListener (the ad service is not served here; see README).
package com.google.android.gms.ads;

/**
 * Banner callbacks; the stand-in only ever calls onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
