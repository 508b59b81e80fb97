/*
 * Base for the ad managers. It turns the No* and AllowShowVideo settings into booleans and allows
 * interstitials only after a delay since the app's first start. saveInitTime records that start
 * time, which canShowIntertitial then reads. The static entry forwards an interstitial request to
 * whatever manager getInstance returns.
 */
package com.weltaria.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings and the interstitial timing that every ad manager shares.
 */
public class AdsManagerTemplateBase {
	private static final String PREFS_NAME = "ads_manager";
	private static final String KEY_INIT_TIME = "init_time";

	protected boolean isNoBanner() {
		return AdsContantReader.getAdsContantValueInt("NoBanner", 0) == 1;
	}

	protected boolean isNoInterstitial() {
		return AdsContantReader.getAdsContantValueInt("NoInterstitial", 0) == 1;
	}

	protected boolean isNoSplash() {
		return AdsContantReader.getAdsContantValueInt("NoSplash", 0) == 1;
	}

	protected boolean isAllowShowVideo() {
		return AdsContantReader.getAdsContantValueInt("AllowShowVideo", 0) == 1;
	}

	// keeps the time of the first start only
	protected void saveInitTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The contains check keeps the earliest timestamp across later launches. apply writes
		// asynchronously.
		if (!prefs.contains(KEY_INIT_TIME)) {
			prefs.edit().putLong(KEY_INIT_TIME, System.currentTimeMillis()).apply();
		}
	}

	// true once InterstitialDelay seconds have passed since the first start
	protected boolean canShowIntertitial(Context context) {
		// If no start time was saved, initTime is 0, so the elapsed time is the whole epoch and
		// the check passes.
		long initTime = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(KEY_INIT_TIME, 0);
		// Multiplying by 1000L keeps the product a long. With the default of 60, the delay is
		// 60000 ms: at 59 s after the first start this is false, and at 60 s it is true.
		long delay = AdsContantReader.getAdsContantValueInt("InterstitialDelay", 0) * 1000L;
		return System.currentTimeMillis() - initTime >= delay;
	}

	public static void showInterstitialStatic(String name) {
		AdsManagerTemplate adsManager = AdsManagerTemplate.getInstance();
		// getInstance may give null, and then the request is dropped.
		if (adsManager != null) {
			adsManager.showInterstitialAtOnce(name);
		}
	}
}
