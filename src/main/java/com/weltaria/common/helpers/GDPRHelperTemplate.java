/*
 * Fallback consent helper whose request and form methods report failure at once, on the caller's
 * thread, through the listener. getInstance prefers the platform helper found by reflection and
 * otherwise returns one shared fallback. saveLuncherActShowFlag records in the "gdpr" preferences
 * that the launcher's consent form was shown.
 */
package com.weltaria.common.helpers;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Consent at start. The consent platform's com.weltaria.common.helpers.GDPRHelper is found by
 * reflection; without it this template answers that consent can't be had.
 */
public class GDPRHelperTemplate {
	private static final String PREFS_NAME = "gdpr";
	private static final String KEY_LUNCHER_ACT_SHOWN = "luncher_act_shown";

	private static GDPRHelperTemplate template;

	public static GDPRHelperTemplate getInstance() {
		// The reflective lookup is retried on every call and prints a stack trace each time it
		// fails.
		try {
			Class<?> clazz = Class.forName("com.weltaria.common.helpers.GDPRHelper");
			Method helperInstance = clazz.getMethod("getInstance");
			return (GDPRHelperTemplate) helperInstance.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (template == null) {
			template = new GDPRHelperTemplate();
		}
		return template;
	}

	public void requestGDPRInfo(Context context, String[] publisherIds, GDPRConsentInfoUpdateListener listener) {
		// The listener runs before this method returns, so it must be ready to be called
		// re-entrantly.
		listener.onFailedToUpdateConsentInfo("no consent platform");
	}

	public void showGDPRInLuncherAct(Activity activity, GDPRConsentFormListener listener) {
		listener.onConsentFormError("no consent platform");
	}

	public void saveLuncherActShowFlag(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_LUNCHER_ACT_SHOWN, true).apply();
	}
}
