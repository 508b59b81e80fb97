/*
 * Tells how a feed ad's content arrives: as plain data or as prebuilt views.
 */
package com.weltaria.ad;

/**
 * DATA: texts and image urls; DATA_VIEW: views built by the ad SDK; DATA_VIEW_ADMOB: an AdMob
 * native view.
 */
public enum FeedAdsType {
	DATA, DATA_VIEW, DATA_VIEW_ADMOB
}
