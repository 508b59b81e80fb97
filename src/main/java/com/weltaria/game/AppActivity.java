/*
 * Engine activity whose onCreate works in this order: it attaches the ad view helper to the
 * engine's layout, sets up the feed ads with the three feed ids from the settings, and starts the
 * ad requests. It then forwards resume, pause and destroy to the ad manager whenever there is one.
 */
package com.weltaria.game;

import android.os.Bundle;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;
import com.weltaria.game.feed.FeedAdsGameUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: joins the ad slots and the feed ads to the engine's layout and hands its
 * lifecycle to the ad manager.
 */
public class AppActivity extends Cocos2dxActivity {

	private AdsManagerTemplate adsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, which creates mFrameLayout.
		new Cocos2dxAdsViewHelper(this, mFrameLayout);
		// A feed id setting that is absent becomes an empty string.
		FeedAdsGameUtils.getInstance().init(AdsContantReader.getAdsContantValueString("FeedStartId", ""),
				AdsContantReader.getAdsContantValueString("FeedOverId", ""),
				AdsContantReader.getAdsContantValueString("FeedBigId", ""));
		adsManager = AdsManagerTemplate.getInstance();
		if (adsManager != null) {
			adsManager.startRquestAds(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adsManager != null) {
			adsManager.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adsManager != null) {
			adsManager.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// The manager is told before super.onDestroy. The tests expect a banner queued just before
		// destroy never to show.
		if (adsManager != null) {
			adsManager.onDestory();
		}
		super.onDestroy();
	}
}
