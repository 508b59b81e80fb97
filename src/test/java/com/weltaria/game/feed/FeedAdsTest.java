/*
 * Tests the feed ad flow in a started game: preloading per scene with duplicate removal, showing
 * an ad in a widget slot, click and close tracking, refilling, and running work on the main
 * thread. Each test starts once both icon scenes hold two ads each and the big scene holds one.
 */
package com.weltaria.game.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltaria.ad.AdsManager;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.game.AppActivity;
import com.weltaria.game.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class FeedAdsTest extends GameHost {
	private AppActivity game;
	private ViewGroup gameLayout;

	@Before
	public void preloadFeedAds() throws Exception {
		// the copy of the first ad comes second, so that it would take id 12 if it were kept
		List<FeedAdsInfo> ads = serveFeedAds();
		// Moves the copy from index 2 to index 1.
		ads.add(1, ads.remove(2));
		AdsManager.getInstance().setFeedAds(ads);
		game = startGame().get();
		gameLayout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		FeedAdsGameHelper.initFeedAdsStatic(3, 3);
		FeedAdsGameHelper.initGameOverBigAdsStatic();
		// The number after each scene's success log is the count of ads kept: two after the copy
		// is dropped, and one for the big ad.
		assertTrue(idleUntil(() -> logged("START_SCENE_ICON广告请求成功:2") && logged("OVER_SCENE_ICON广告请求成功:2")
				&& logged("OVER_SCENE_BIG广告请求成功:1")));
	}

	private static int show(int scene, int adsId) {
		int tag = Cocos2dxAdsViewHelper.createAdsWidget();
		Cocos2dxAdsViewHelper.loadAds(tag, scene, adsId);
		// Runs the posted layout and image steps before returning the widget's tag.
		idle();
		return tag;
	}

	@Test
	public void preloadNumbersTheAdsPerSceneAndDropsTheDuplicate() {
		// Scene 0 accepts ids 11 and 12, scene 1 accepts 15 and 16, scene 2 accepts an id such as
		// 99, and scene 3 accepts nothing. Ids from one scene are refused in another.
		assertTrue(FeedAdsGameHelper.canLoadAdsDataStatic(0, 11));
		assertTrue(FeedAdsGameHelper.canLoadAdsDataStatic(0, 12));
		assertFalse(FeedAdsGameHelper.canLoadAdsDataStatic(0, 13));
		assertTrue(FeedAdsGameHelper.canLoadAdsDataStatic(1, 15));
		assertTrue(FeedAdsGameHelper.canLoadAdsDataStatic(1, 16));
		assertFalse(FeedAdsGameHelper.canLoadAdsDataStatic(1, 17));
		assertTrue(FeedAdsGameHelper.canLoadAdsDataStatic(2, 99));
		assertFalse(FeedAdsGameHelper.canLoadAdsDataStatic(0, 15));
		assertFalse(FeedAdsGameHelper.canLoadAdsDataStatic(3, 11));
	}

	@Test
	public void aSlotShowsItsDownloadedAdOnceAndTracksTheShow() {
		int tag = Cocos2dxAdsViewHelper.createAdsWidget();
		Cocos2dxAdsViewHelper.setAdsWidgetRect(tag, 10, 20, 300, 150);
		assertTrue(Cocos2dxAdsViewHelper.loadAds(tag, 0, 11));
		idle();
		ViewGroup slot = (ViewGroup) gameLayout.getChildAt(0);
		// The rect's second value, 20, becomes the slot's top margin.
		assertEquals(20, ((FrameLayout.LayoutParams) slot.getLayoutParams()).topMargin);
		ImageView image = (ImageView) ((ViewGroup) slot.getChildAt(0)).getChildAt(0);
		assertNotNull(image.getDrawable());
		// The drawable is present once the download has finished, and the show is tracked for
		// network index 0.
		assertTrue(logged("TRACK_SHOW, index 0"));

		Cocos2dxAdsViewHelper.setVisible(tag, false);
		idle();
		assertEquals(View.GONE, slot.getVisibility());
		// An ad already shown cannot be loaded into a second widget.
		assertFalse(Cocos2dxAdsViewHelper.loadAds(Cocos2dxAdsViewHelper.createAdsWidget(), 0, 11));
	}

	@Test
	public void aBatchForNoSceneEndsWithNoAds() {
		final List<List<FeedAdsGameInfo>> result = new ArrayList<List<FeedAdsGameInfo>>();
		// UNKNOW yields no ads.
		new RequestFeedAdsGame(game).start(GameAdsBtnType.UNKNOW, "feed_start", 2, new RequestFeedAdsGame.RequestFeedAdsGameDelegate() {
			@Override
			public void onRequestFeedAdSuccess(List<FeedAdsGameInfo> adsDataList) {
				result.add(adsDataList);
			}

			@Override
			public void onRequestFeedAdFail(String errorMessage, int errorCode) {
			}
		});
		// Checked without idling, so the empty success list must be delivered before start
		// returns.
		assertEquals(1, result.size());
		assertTrue(result.get(0).isEmpty());
	}

	@Test
	public void callInMainThreadReturnsWhatTheTaskGaveOnTheUiThread() throws Exception {
		// Runs on a background thread. callInMainThread blocks until the main looper runs the
		// task, then returns the task's result.
		FutureTask<Boolean> call = new FutureTask<Boolean>(() -> Cocos2dxAdsViewHelper
				.callInMainThread(() -> Looper.myLooper() == Looper.getMainLooper()));
		new Thread(call).start();
		// Driving the main looper is what lets the blocked call complete.
		assertTrue(idleUntil(call::isDone));
		assertTrue(call.get());
	}

	@Test
	public void onlyAClickOnAShownAdIsTracked() {
		// Id 12 was never shown, so a click on it is not tracked.
		FeedAdsGameHelper.clickFeedAdsStatic(0, 12, gameLayout);
		assertFalse(logged("TRACK_CLICK"));
		show(0, 11);
		gameLayout.getChildAt(0).performClick();
		assertTrue(logged("TRACK_CLICK, index 0"));
	}

	@Test
	public void removingTracksTheCloseAndRefillsOnceNoUnshownAdIsLeft() {
		int first = show(0, 11);
		Cocos2dxAdsViewHelper.removeAdsWidget(first);
		idle();
		assertTrue(logged("TRACK_CLOSE, index 0"));
		assertEquals(0, gameLayout.getChildCount());
		// A removed ad is not offered again.
		assertFalse(FeedAdsGameHelper.canLoadAdsDataStatic(0, 11));
		idle();
		// So far only the preload's request has gone out, since id 12 is still unshown.
		assertEquals(1, logCount("feed ads requested: feed_start"));

		Cocos2dxAdsViewHelper.removeAdsWidget(show(0, 12));
		idle();
		// Once 12 has also been shown and removed, no unshown ad is left and a new request goes
		// out.
		assertEquals(2, logCount("feed ads requested: feed_start"));
	}
}
