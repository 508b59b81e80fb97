/*
 * Callback for the consent form: either the form closed with a status, or an error occurred.
 */
package com.weltaria.common.helpers;

public interface GDPRConsentFormListener {
	void onConsentFormClosed(int consentStatus, Boolean userPrefersAdFree);

	void onConsentFormError(String errorDescription);
}
