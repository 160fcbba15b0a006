/*
 * Keeps a count of free openings in shared preferences under FREMIUM_COUNTER_KEY; the count starts
 * at 10 when nothing is stored yet. Watching ads adds a fixed amount per ad type, and
 * subtractOpening spends one. Every write is clamped to at most 30 and stored as an absolute
 * value, and every read goes through Math.abs. The boolean checks compare the stored count with
 * the maximum and with the minimum needed to enable features.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.Context;

import com.dorremex.multimediaplayer.library.Res;

public class BillingManager {
	private static final String FREMIUM_COUNTER_KEY = "ock";
	public static final String ADMOB_APP_ID_DEBUG = "ca-app-pub-3940256099942544~3347511713";
	public static final String ADMOB_APP_ID_LIVE = "YOUR_ADMOB_APP_ID";
	public static final String ADMOB_AD_ID_BANNER_DEBUG = "ca-app-pub-3940256099942544/6300978111";
	public static final String ADMOB_AD_ID_BANNER_LIVE = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	public static final String ADMOB_AD_ID_REWARDED_VIDEO_DEBUG = "ca-app-pub-3940256099942544/5224354917";
	public static final String ADMOB_AD_ID_REWARDED_VIDEO_LIVE = "YOUR_ADMOB_REWARDED_VIDEO_AD_UNIT_ID";
	/**
	 * Upper bound for the stored count; the default is 10, and 10 openings are also the threshold
	 * for hasMinToEnableFeatures.
	 */
	private static final int FREMIUM_OPENINGS_MAX = 30;
	private static final int FREMIUM_OPENINGS_DEFAULT = 10;
	public static final int FREMIUM_OPENINGS_MIN_TO_ENABLE_FEATURES = 10;

	private static final int FREMIUM_OPENINGS_INCREMENT_REWARDED_VIDEO = 3;
	private static final int FREMIUM_OPENINGS_INCREMENT_NATIVE_CONTENT_AD = 1;
	private static final int FREMIUM_OPENINGS_INCREMENT_NATIVE_INSTALL_APP_AD = 2;
	private static final int FREMIUM_OPENINGS_INCREMENT_BANNER_AD = 1;

	public static final int ADS_FREQ_MAX = 3;
	public static final int ADS_FREQ_DEFAULT = 2;
	public static final int ADS_FREQ_MULTIPLIER = 5;

	private Context ctx = null;


	public BillingManager(Context _ctx) {
		ctx = _ctx;
	}


	public boolean isPro() {
		return false;
	}


	public boolean hasMaxOpenings() {
		// Exact equality with 30; since writes are clamped, 30 is the highest count the store can
		// hold.
		return !isPro() && (getFreeOpenings() == BillingManager.getFremiumOpeningsMax());
	}


	public void destroy() {
	}


	public boolean hasFreeOpenings() {
		return getFreeOpenings() > 0;
	}


	public boolean hasMinToEnableFeatures() {
		// A fresh install reads the default of 10 and so already meets the minimum of 10.
		return isPro() || (getFreeOpenings() >= BillingManager.FREMIUM_OPENINGS_MIN_TO_ENABLE_FEATURES);
	}


	public static int getFremiumOpeningsIncrementRewardedVideo() {
		return FREMIUM_OPENINGS_INCREMENT_REWARDED_VIDEO;
	}


	public static int getFremiumOpeningsIncrementNativeContentAd() {
		return FREMIUM_OPENINGS_INCREMENT_NATIVE_CONTENT_AD;
	}


	public static int getFremiumOpeningsIncrementNativeInstallAppAd() {
		return FREMIUM_OPENINGS_INCREMENT_NATIVE_INSTALL_APP_AD;
	}


	public static int getFremiumOpeningsIncrementBannerAd() {
		return FREMIUM_OPENINGS_INCREMENT_BANNER_AD;
	}


	public static int getFremiumOpeningsMax() {
		return FREMIUM_OPENINGS_MAX;
	}


	public int getFreeOpenings() {
		// Math.abs means a negative stored value reads as its positive counterpart.
		return Math.abs(Res.getPrefsInt(ctx, FREMIUM_COUNTER_KEY, FREMIUM_OPENINGS_DEFAULT));
	}


	/**
	 * Writes only when isPro() is false. Example: 29 + 3 = 32 is clamped to 30 and then stored.
	 */
	private void setFreeOpenings(int total) {
		if (!isPro()) {
			total = total > getFremiumOpeningsMax() ? getFremiumOpeningsMax() : total;
			Res.setPrefsInt(ctx, FREMIUM_COUNTER_KEY, Math.abs(total));
		}
	}


	public void addFromRewardedVideo(int bonus) {
		// Math.abs makes a bonus of -2 add 2; for example, 20 + 3 + 2 = 25 is stored.
		setFreeOpenings(getFreeOpenings() + getFremiumOpeningsIncrementRewardedVideo() + Math.abs(bonus));
	}


	public void addFromNativeContentAd() {
		setFreeOpenings(getFreeOpenings() + getFremiumOpeningsIncrementNativeContentAd());
	}


	public void addFromNativeAppInstallAd() {
		setFreeOpenings(getFreeOpenings() + getFremiumOpeningsIncrementNativeInstallAppAd());
	}


	public void addFromBannerAd() {
		setFreeOpenings(getFreeOpenings() + getFremiumOpeningsIncrementBannerAd());
	}


	public void subtractOpening() {
		int openings = getFreeOpenings();
		// Counts 0 and below are left unchanged, so spending one never stores a negative count; a
		// count of 1 becomes 0.
		if (openings > 0) {
			setFreeOpenings(openings - 1);
		}
	}
}
