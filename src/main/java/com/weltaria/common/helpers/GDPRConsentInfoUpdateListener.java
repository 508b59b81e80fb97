/*
 * Callback for the consent-info request: either whether the user is in the EEA, or an error.
 */
package com.weltaria.common.helpers;

public interface GDPRConsentInfoUpdateListener {
	void onConsentInfoUpdated(boolean isInEea);

	void onFailedToUpdateConsentInfo(String errorDescription);
}
