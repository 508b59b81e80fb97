/*
 * Stand-in for the ad network's manager: no network, no ad SDK. It serves the feed ads handed to it
 * with setFeedAds, logs what the network would show, track or hide, and closes the splash at once.
 */
package com.weltaria.ad;

import android.content.Context;
import android.view.View;

import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;

import java.util.ArrayList;
import java.util.List;

public class AdsManager extends AdsManagerTemplate {
	private static AdsManager instance;

	private final List<FeedAdsInfo> feedAds = new ArrayList<FeedAdsInfo>();
	private boolean interstitialLoaded = false;

	public static synchronized AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	public void setFeedAds(List<FeedAdsInfo> ads) {
		feedAds.clear();
		feedAds.addAll(ads);
	}

	@Override
	public void requestFeedAds(Context context, String nativeId, int count, AdsFeedCallback cb) {
		if (feedAds.isEmpty()) {
			cb.onRequestFeedAdFail("no feed ads for " + nativeId, -1);
			return;
		}
		UserApp.LogD(adName, "feed ads requested: " + nativeId + ", " + count);
		cb.onRequestFeedAdSuccess(nativeId, new ArrayList<FeedAdsInfo>(feedAds.subList(0, Math.min(count, feedAds.size()))));
	}

	@Override
	public void trackFeedAds(TrackType type, int nIndex, View adView) {
		UserApp.LogD(adName, "feed ad tracked: " + type + ", index " + nIndex);
	}

	@Override
	protected void initBanner(Context context) {
		UserApp.LogD(adName, "banner loaded");
	}

	@Override
	protected void showBannerView(Context context, int pos) {
		UserApp.LogD(adName, "banner shown at " + pos);
	}

	@Override
	protected void hiddenBannerView(Context context) {
		UserApp.LogD(adName, "banner hidden");
	}

	@Override
	protected void initInterstital(Context context) {
		interstitialLoaded = true;
		UserApp.LogD(adName, "interstitial loaded");
	}

	@Override
	protected boolean isInterstitialReady() {
		return interstitialLoaded;
	}

	@Override
	protected void showInterstitalView(Context context) {
		UserApp.LogD(adName, "interstitial shown");
	}

	@Override
	protected void hiddenInterstitalView(Context context) {
		UserApp.LogD(adName, "interstitial hidden");
	}

	@Override
	public void initSplash(Context context) {
		UserApp.LogD(adName, "splash shown and closed");
		((WelcomeAct) context).initSuccess();
	}
}
