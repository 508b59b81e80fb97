/*
 * Drives the ad manager inside a started game and checks its behaviour through debug-log lines. It
 * covers feed fallback, settings reads, banners, interstitial gating and timing, video status and
 * reward, and teardown. Tests change AdsContant fields freely because GameHost restores them
 * afterwards.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.game.AppActivity;
import com.weltaria.game.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest extends GameHost {
	private ActivityController<AppActivity> game;
	private AdsManagerTemplate ads;

	@Before
	public void start() {
		game = startGame();
		// Runs what the game start posted to the main looper before the test reads the log.
		idle();
		ads = AdsManagerTemplate.getInstance();
	}

	@Test
	public void theManagerIsTheNetworksAndTheTemplateHasNoFeedAds() {
		assertTrue(ads instanceof AdsManager);
		// A one-element array lets the anonymous callback write the index.
		final int[] failedIndex = { 0 };
		// A bare template, not the network's manager, answers every feed request with failure at
		// index -1 and never with success.
		new AdsManagerTemplate().requestFeedAds(game.get(), "feed", 3, new AdsManagerTemplate.AdsFeedCallback() {
			@Override
			public void onRequestFeedAdSuccess(String nativeId, List<FeedAdsInfo> listFeedInfo) {
				fail();
			}

			@Override
			public void onRequestFeedAdFail(String failMsg, int idx) {
				failedIndex[0] = idx;
			}
		});
		assertEquals(-1, failedIndex[0]);
	}

	@Test
	public void anAbsentOrOtherTypedSettingGivesTheDefault() {
		assertEquals(7, AdsContantReader.getAdsContantValueInt("Missing", 7));
		// ADMOB_APP_ID is a String, so the int read falls back to 7. Likewise NoBanner, an int,
		// gives the default for the String read.
		assertEquals(7, AdsContantReader.getAdsContantValueInt("ADMOB_APP_ID", 7));
		assertEquals("x", AdsContantReader.getAdsContantValueString("NoBanner", "x"));
		assertEquals(AdsContant.FeedBigId, AdsContantReader.getAdsContantValueString("FeedBigId", "x"));
	}

	@Test
	public void bannerShowsAndHidesUnlessNoBanner() {
		ads.showBanner(2);
		ads.hiddenBanner();
		idle();
		assertTrue(logged("banner shown at 2"));
		assertTrue(logged("banner hidden"));
		// Set after the first show, so only the later request is refused.
		AdsContant.NoBanner = 1;
		ads.showBanner(3);
		idle();
		assertFalse(logged("banner shown at 3"));
	}

	@Test
	public void interstitialShowsInTwoStepsAtOnceAndOnResume() {
		// A zero delay means the time since the first start plays no part here.
		AdsContant.InterstitialDelay = 0;
		ads.showInterstitial("level");
		// Without willShowInterstitial first, showInterstitial shows nothing.
		idle();
		assertFalse(logged("interstitial shown"));
		ads.willShowInterstitial();
		ads.showInterstitial("level");
		idle();
		assertTrue(logged("Select: type=INSERT, position=level"));
		// The static path shows at once at "menu". The second willShowInterstitial is then served
		// on resume at "home", making three shows in all.
		AdsManagerTemplateBase.showInterstitialStatic("menu");
		ads.willShowInterstitial();
		game.pause().resume();
		idle();
		assertTrue(logged("Select: type=INSERT, position=menu"));
		assertTrue(logged("Select: type=INSERT, position=home"));
		assertEquals(3, logCount("interstitial shown"));
		ads.closeInterstitial();
		idle();
		assertTrue(logged("interstitial hidden"));
	}

	@Test
	public void interstitialWaitsForItsDelayAfterTheFirstStart() {
		AdsContant.InterstitialDelay = 3600;
		// An hour's delay right after the first start: the request is logged as All, but nothing
		// is selected or shown.
		ads.showInterstitialAtOnce("level");
		idle();
		assertTrue(logged("All: type=INSERT, position=level"));
		assertFalse(logged("Select"));
		assertFalse(logged("interstitial shown"));
	}

	@Test
	public void videoStatusRewardAndRetryReachTheGame() {
		// Status 2 was already logged during start.
		assertTrue(logged("Video:status=2"));
		ads.showVideo(game.get(), 5);
		idle();
		assertTrue(logged("Video:reward"));
		assertEquals(5, ads.videoFlag);
		ads.reloadVideoDelay(1000);
		// idle runs only tasks that are already due, so the retry posted 1000 ms ahead has not run
		// yet. Advancing the paused looper clock by one second runs it.
		idle();
		assertFalse(logged("Video:retry"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(logged("Video:retry"));
	}

	@Test
	public void playVideoTakesAReadyVideoWithoutRewardThenAnInterstitialElseNothing() {
		AdsContant.InterstitialDelay = 0;
		// With the default ready status, playVideo plays with flag -1 and gives no reward.
		assertTrue(ads.playVideo(false, "bonus"));
		idle();
		assertTrue(logged("video played, flag -1"));
		assertFalse(logged("Video:reward"));
		ads.setVideoStatus(1);
		// At status 1 no video is ready. playVideo returns false unless the interstitial fallback
		// is allowed, and that interstitial then shows at "bonus".
		assertFalse(ads.playVideo(false, "bonus"));
		assertTrue(ads.playVideo(true, "bonus"));
		idle();
		assertTrue(logged("Select: type=INSERT, position=bonus"));
	}

	@Test
	public void destroyingTheGameDropsQueuedAdsAndStopEndsTheVideo() {
		ads.showBanner(1);
		// The game is destroyed before idle runs the queued banner, so the banner never shows.
		game.pause().stop().destroy();
		idle();
		assertFalse(logged("banner shown at 1"));
		ads.stop();
		assertTrue(logged("video ended"));
	}
}
