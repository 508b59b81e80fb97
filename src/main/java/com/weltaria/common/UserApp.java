/*
 * Application subclass that records itself for curApp(), starts the ad manager, and offers the
 * debug-log helpers used across the app.
 */
package com.weltaria.common;

import android.app.Application;
import android.util.Log;

import com.weltaria.ad.AdsManagerTemplate;

/**
 * The application: keeps itself for curApp() and starts the ad manager.
 */
public class UserApp extends Application {
	private static final String TAG = "UserApp";

	private static UserApp app;

	public static UserApp curApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initAds, so code run from initAds can already reach curApp(). Before onCreate
		// runs, curApp() returns null.
		app = this;
		LogD("onCreate");
		AdsManagerTemplate adsManager = AdsManagerTemplate.getInstance();
		if (adsManager != null) {
			adsManager.initAds(this);
		}
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogD(String msg) {
		Log.d(TAG, msg);
	}
}
