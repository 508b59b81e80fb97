/*
 * Static entry points that forward slot operations to the FeedAdsGameUtils singleton, supplying
 * the Cocos2dx activity's context wherever the call needs one. Each method is a single
 * pass-through, so its behaviour and any exceptions come from the singleton. In the code shown,
 * Cocos2dxAdsView and Cocos2dxAdsViewHelper reach the ad pool only through these methods.
 */
package com.weltaria.game.feed;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FeedAdsGameHelper {
	
	public static void initFeedAdsStatic(int startSceneCount, int overSceneCount) {
		FeedAdsGameUtils.getInstance().initFeedAds(Cocos2dxActivity.getContext(), startSceneCount, overSceneCount);
	}
	
	public static boolean canLoadAdsDataStatic(int scene, int adsId) {
		return FeedAdsGameUtils.getInstance().canLoadAdsData(Cocos2dxActivity.getContext(), scene, adsId);
	}
	
	public static void clickFeedAdsStatic(int scene, int adsId, ViewGroup parentView) {
		FeedAdsGameUtils.getInstance().clickAds(scene, adsId, parentView);
	}
	
	public static void initGameOverBigAdsStatic() {
		FeedAdsGameUtils.getInstance().initGameOverBigAds(Cocos2dxActivity.getContext());
	}
	
	public static void removeAdsStatic(int scene, int adsId, ViewGroup parentView) {
		FeedAdsGameUtils.getInstance().removeAds(scene, adsId, parentView);
	}
	
	/**
	 * Exceptions thrown from here propagate to the caller. Cocos2dxAdsView.loadAds catches them
	 * and then skips wiring the click handler.
	 */
	public static void addAdsViewStatic(int scene, int adsId, ViewGroup parentView) {
		FeedAdsGameUtils.getInstance().addAdsView(Cocos2dxActivity.getContext(), scene, adsId, parentView);
	}

}
