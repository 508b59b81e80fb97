/*
 * Public static settings that AdsContantReader looks up by field name. A renamed field, or one
 * that is not public, silently gives the reader's default.
 */
package com.weltaria.ad;

/**
 * The ad settings, read by name through AdsContantReader. 1 means yes for the No* and Allow* flags.
 */
public class AdsContant {
	// 0 skips the consent step at start, any other value asks for consent first
	public static int AppLocation = 0;
	public static String ADMOB_APP_ID = "";

	public static int NoBanner = 0;
	public static int NoInterstitial = 0;
	public static int NoSplash = 0;
	/**
	 * isAllowShowVideo reads this with a default of 0, so without this field video would be off,
	 * not on.
	 */
	public static int AllowShowVideo = 1;
	// seconds after the first start before an interstitial may show
	public static int InterstitialDelay = 60;

	public static String FeedStartId = "feed_start";
	public static String FeedOverId = "feed_over";
	public static String FeedBigId = "feed_big";
}
