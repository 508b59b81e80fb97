/*
 * Writes ad events to the debug log only: one line for each ad request and one for each ad shown,
 * each with the ad type and position.
 */
package com.weltaria.ad;

import android.content.Context;

import com.weltaria.common.UserApp;

/**
 * Ad events: "All" for each request of an ad, "Select" for each ad actually shown.
 */
public class AdsAnalytics {
	private static final String TAG = "AdsAnalytics";

	public static void EventAdsAnalyticsAll(Context context, AdsManagerTemplate.ADSTYPE type, String position) {
		// Tests search the log for this exact text, such as "Select: type=INSERT, position=level",
		// so changing either format breaks them.
		UserApp.LogD(TAG, String.format("All: type=%s, position=%s", type, position));
	}

	public static void EventAdsAnalyticsSelect(Context context, AdsManagerTemplate.ADSTYPE type, String position) {
		UserApp.LogD(TAG, String.format("Select: type=%s, position=%s", type, position));
	}
}
