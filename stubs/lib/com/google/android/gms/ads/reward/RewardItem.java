// Stand-in for Google Mobile Ads' RewardItem (the ad service is not served here; see README).
package com.google.android.gms.ads.reward;

/**
 * What a watched rewarded video gives; the app reads nothing from it.
 */
public interface RewardItem {
}
