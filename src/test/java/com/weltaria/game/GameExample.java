/*
 * Example run that starts the app with locally served feed ads, requests them, shows one in a
 * widget slot, clicks it and removes it. At each step it waits for the matching log line.
 */
package com.weltaria.game;

import android.view.View;
import android.widget.FrameLayout;

import com.weltaria.ad.AdsManager;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;
import com.weltaria.game.feed.FeedAdsGameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the C++ game's part once: the app starts, the feed ads load, and one ad shows in a slot, is
 * clicked and removed. Not a test: it prints the log and asserts nothing.
 * Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample extends GameHost {

	@Test
	public void play() throws Exception {
		// Set before the game starts, so the manager already holds the ads when the requests
		// arrive.
		AdsManager.getInstance().setFeedAds(serveFeedAds());
		AppActivity game = startGame().get();

		FeedAdsGameHelper.initFeedAdsStatic(3, 3);
		idleUntil(() -> logged("OVER_SCENE_ICON广告请求成功"));

		int tag = Cocos2dxAdsViewHelper.createAdsWidget();
		Cocos2dxAdsViewHelper.setAdsWidgetRect(tag, 10, 10, 300, 150);
		Cocos2dxAdsViewHelper.loadAds(tag, 0, 11);
		idleUntil(() -> logged("TRACK_SHOW"));

		FrameLayout layout = (FrameLayout) game.findViewById(android.R.id.content);
		// The slot is the first child of the engine's frame layout, which is itself the first
		// child of the content view.
		View slot = ((FrameLayout) layout.getChildAt(0)).getChildAt(0);
		slot.performClick();
		idleUntil(() -> logged("TRACK_CLICK"));

		Cocos2dxAdsViewHelper.removeAdsWidget(tag);
		idleUntil(() -> logged("TRACK_CLOSE"));
	}
}
