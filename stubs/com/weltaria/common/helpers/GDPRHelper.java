/*
 * Stand-in for the consent service: no server. The device's country (its locale) tells whether it
 * is in the EEA, and the consent form is a plain dialog with two answers; cancelling it is a form
 * error.
 */
package com.weltaria.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class GDPRHelper extends GDPRHelperTemplate {
	private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
			"FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
			"SE", "IS", "LI", "NO");

	private static GDPRHelper instance;

	public static synchronized GDPRHelper getInstance() {
		if (instance == null) {
			instance = new GDPRHelper();
		}
		return instance;
	}

	@Override
	public void requestGDPRInfo(Context context, String[] publisherIds, GDPRConsentInfoUpdateListener listener) {
		if (publisherIds.length == 0 || TextUtils.isEmpty(publisherIds[0])) {
			listener.onFailedToUpdateConsentInfo("no publisher id");
			return;
		}
		String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
		listener.onConsentInfoUpdated(EEA_COUNTRIES.contains(country));
	}

	@Override
	public void showGDPRInLuncherAct(Activity activity, final GDPRConsentFormListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("Can ads be personalised for you?")
				.setPositiveButton("Personalised", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConsentFormClosed(2, false);
					}
				})
				.setNegativeButton("Not personalised", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConsentFormClosed(1, false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onConsentFormError("consent form cancelled");
					}
				})
				.show();
	}
}
