/*
 * Acts as the base ad manager for a Cocos2d-x game. Public show, hide and video calls can come
 * from any thread; each is turned into a Message for a main-looper handler, which runs protected
 * hooks that are empty here and can be overridden by the subclass that getInstance loads by
 * reflection. startRquestAds must run first, because it creates that handler, and every public
 * request is silently dropped while the handler is null. Video work is passed to
 * VideoManagerTemplate when one exists, and status and reward events come back through the same
 * handler to UserGameHelper. willInitSplash runs the launch flow on the welcome activity, and can
 * put a GDPR consent request ahead of the splash.
 */
package com.weltaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.helpers.GDPRConsentFormListener;
import com.weltaria.common.helpers.GDPRConsentInfoUpdateListener;
import com.weltaria.common.helpers.GDPRHelperTemplate;
import com.weltaria.game.UserGameHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdsManagerTemplate extends AdsManagerTemplateBase {
	/**
	 * Values of Message.what that MyHandler switches on; each public request method below posts
	 * exactly one of them.
	 */
	public static final int MSG_SHOW_BANENR = 0;
	public static final int MSG_HIDDEN_BANENR = 1;
	public static final int MSG_SHOW_INTERSTITAL = 2;
	public static final int MSG_HIDDEN_INTERSTITAL = 3;
	public static final int MSG_SHOW_SPLASH = 4;
	public static final int MSG_VIDEO_STATUS = 5;
	public static final int MSG_VIDEO_REWARD = 6;
	public static final int MSG_VIDEO_RETRY = 8;

	protected String adName = "ad platform";
	public static boolean isNeedGetFource = true;

	protected Handler handler = null;
	protected boolean willShowInterstital = false;
	/**
	 * Set by showVideo and passed to UserGameHelper.afterVideo when the reward message runs, so a
	 * reward belongs to the most recent showVideo call; -1 means no reward.
	 */
	protected int videoFlag = 0;
	protected boolean canShowIntertitial = false;
	/**
	 * Last value given to setVideoStatus; playVideo plays a video only when this is 2.
	 */
	private int videoStatus = 0;
	public boolean isOutside = willShowInterstital;

	/**
	 * Looks up com.weltaria.ad.AdsManager and calls its static getInstance by reflection. If that
	 * class or method is missing, or the call throws, the stack trace is printed and null is
	 * returned, so callers must check for null.
	 */
	public static AdsManagerTemplate getInstance() {
		AdsManagerTemplate adsManager = null;
		try {
			Class<?> clazz = Class.forName("com.weltaria.ad.AdsManager");
			Method managerInstance = clazz.getMethod("getInstance");
			adsManager = (AdsManagerTemplate) managerInstance.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adsManager;
	}

	public enum ADSTYPE {
		BANNER,
		INSERT,
		SPLASH,
		NATIVE,
		NATIVE2,
		VIDEO
	}

	public enum TrackType {
		TRACK_DRAW, TRACK_SHOW, TRACK_CLOSE, TRACK_CLICK, TRACK_DOWN, TRACK_INSTALL, TRACK_OPEN
	}

	/**
	 * Posts to the main looper, so hooks run on the UI thread whatever thread sent the request.
	 * Weak references let the manager and context be collected while messages are still queued.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<AdsManagerTemplate> weakHold;
		private final WeakReference<Context> contextHold;

		public MyHandler(AdsManagerTemplate instance, Context context) {
			super(Looper.getMainLooper());
			weakHold = new WeakReference<AdsManagerTemplate>(instance);
			contextHold = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// If either referent has been collected, the message is dropped without running any
			// hook.
			if (weakHold.get() == null || contextHold.get() == null) {
				return;
			}
			AdsManagerTemplate adsManager = weakHold.get();
			Context context = contextHold.get();
			switch (msg.what) {
			case MSG_SHOW_BANENR:
				UserApp.LogD(adsManager.adName, "Banner:show");
				adsManager.showBannerView(context, msg.arg1);
				break;
			case MSG_HIDDEN_BANENR:
				UserApp.LogD(adsManager.adName, "Banner:hidden");
				adsManager.hiddenBannerView(context);
				break;
			case MSG_SHOW_INTERSTITAL:
				UserApp.LogD(adsManager.adName, "Intertital:show");
				// Readiness is checked again when the message runs, not when it was posted, and
				// the result is stored in the field.
				adsManager.canShowIntertitial = adsManager.canShowIntertitial(context);
				String game=(String) msg.obj;
				// Every interstitial request is counted here, but EventAdsAnalyticsSelect below
				// runs only when an ad is actually shown.
				AdsAnalytics.EventAdsAnalyticsAll(context,ADSTYPE.INSERT,game);
				if (adsManager.canShowIntertitial) {
					adsManager.showInterstitalView(context);
					AdsAnalytics.EventAdsAnalyticsSelect(context,ADSTYPE.INSERT,game);
				}
				break;
			case MSG_HIDDEN_INTERSTITAL:
				UserApp.LogD(adsManager.adName, "Intertital:hidden");
				adsManager.hiddenInterstitalView(context);
				break;
			case MSG_VIDEO_STATUS:
				UserApp.LogD(adsManager.adName, "Video:status=" + msg.arg1);
				UserGameHelper.setVideoButtonStatus(msg.arg1);
				break;
			case MSG_VIDEO_REWARD:
				UserApp.LogD(adsManager.adName, "Video:reward");
				UserGameHelper.afterVideo(adsManager.videoFlag);
				break;
			case MSG_VIDEO_RETRY:
				UserApp.LogD(adsManager.adName, "Video:retry");
				adsManager.reloadVideo();
				break;
			default:
				break;
			}
		}

	}

	public void initAds(Context context) {
		saveInitTime(context);
	}

	public void initAds(Application application) {
		saveInitTime(application);
	}

	/**
	 * The banner and interstitial hooks run only if their isNo checks allow them.
	 */
	public void startRquestAds(Context context) {
		willInitBanner(context);
		willInitInterstital(context);

		initVideo(context);
		initBannerAndInterstitial(context);

		// The handler is created last, so requests made before this point or before this method is
		// called are lost rather than queued. The context given here is the one every later hook
		// receives.
		handler = new MyHandler(this, context);

	}

	protected void willInitBanner(Context context) {
		if (!isNoBanner()) {
			initBanner(context);
		}
	}

	protected void initBanner(Context context) {
	}

	protected void showBannerView(Context context, int pos) {
	}

	protected void hiddenBannerView(Context context) {
	}

	protected void willInitInterstital(Context context) {
		if (!isNoInterstitial()) {
			initInterstital(context);
		}
	}

	protected void initInterstital(Context context) {
	}

	public boolean playVideo(boolean isinterstitial, String name) {

		boolean isPlay = false;
		// Plays a video when the status is 2; otherwise it falls back to an interstitial only if
		// the caller asked for one and it is ready. Returns true when either was started.
		Context context = Cocos2dxActivity.getContext();
		if (videoStatus == 2) {
			// a video is ready: play it without a reward
			showVideo(context, -1);
			isPlay = true;
		} else {
			if (isinterstitial && isInterstitialReady()) {
				showInterstitialStatic(name);
				isPlay = true;
			}
		}
		return isPlay;
	}

	protected void showInterstitalView(Context context) {
	}

	protected boolean isInterstitialReady() {
		return false;
	}

	public void exitInterstitial() {
	}

	protected void hiddenInterstitalView(Context context) {
	}

	// takes the "pub..." part before "~" out of an AdMob app id
	private static String getPublisherId(String appId) {
		// Example: for "ca-app-pub-123~456", "pub" is at 6 and "~" is at 14, so the result is
		// "pub-123". If "~" is missing, or "pub" comes after it, the result is the empty string.
		String rst = "";
		int pubIndex = appId.indexOf("pub");
		int spLineIndex = appId.indexOf("~");
		if (pubIndex < spLineIndex) {
			rst = appId.substring(pubIndex, spLineIndex);
		}
		return rst;
	}

	public void willInitSplash(Context context) {
		int nAppLocation = AdsContantReader.getAdsContantValueInt("AppLocation", 0);
		String strADMOB_APPID = AdsContantReader.getAdsContantValueString("ADMOB_APP_ID", "");

		// AppLocation 0 takes the direct path with no GDPR step; any other value asks for consent
		// first.
		if (nAppLocation == 0) {
			if (isNoSplash()) {
				// The context must be a WelcomeAct, or the cast throws. Setting bIsInitReady to 1
				// marks init as done without a splash.
				final WelcomeAct welcomeAct = (WelcomeAct) context;
				welcomeAct.bIsInitReady = 1;
			} else {
				initSplash(context);
			}
		} else {
			// With a non-zero AppLocation and no AdMob app id, nothing happens: no splash, and no
			// init result is reported to the activity.
			if(strADMOB_APPID.length() == 0) {
				return;
			}
			String publisherId = getPublisherId(strADMOB_APPID);
			String[] publisherIdArr = { publisherId };
			final WelcomeAct welcomeAct = (WelcomeAct) context;
			// The progress animation is paused while the consent request is pending. Each path
			// below that goes on to initSplash restarts it first.
			welcomeAct.stopProgressAnim();
			GDPRHelperTemplate.getInstance().requestGDPRInfo(context, publisherIdArr, new GDPRConsentInfoUpdateListener() {
					@Override
					public void onConsentInfoUpdated(boolean isInEea) {
						UserApp.LogD("\u521d\u59cbGDPR\u6210\u529f\uff0c\u662f\u5426\u4e3a\u6b27\u76df\u5730\u533a:" + isInEea);
						// The callback may arrive after the activity has closed; in that case it
						// does nothing.
						if (welcomeAct == null || welcomeAct.isFinishing()) {
							return;
						}
						if (isInEea) {
							GDPRHelperTemplate.getInstance().showGDPRInLuncherAct(welcomeAct, new GDPRConsentFormListener() {
								@Override
								public void onConsentFormClosed(int consentStatus, Boolean userPrefersAdFree) {
									UserApp.LogD("onConsentFormClosed consentStatus:" + consentStatus);
									// The flag is saved only when the form closes normally, and
									// then init is reported as successful without loading a
									// splash.
									GDPRHelperTemplate.getInstance().saveLuncherActShowFlag(UserApp.curApp());
									welcomeAct.initSuccess();
								}
								@Override
								public void onConsentFormError(String errorDescription) {
									UserApp.LogD("onConsentFormError errorDescription:" + errorDescription);
									// A form error is handled like an update failure: show the
									// splash if allowed, otherwise report failure.
									if (!isNoSplash()) {
										welcomeAct.startProgressAnim();
										initSplash(welcomeAct);
									} else {
										welcomeAct.initFail();
									}
								}
							});
						} else {
							if(!isNoSplash()){
								welcomeAct.startProgressAnim();
								initSplash(welcomeAct);
							}else {
								welcomeAct.initFail();
							}
						}
					}

					@Override
					public void onFailedToUpdateConsentInfo(String errorDescription) {
						UserApp.LogD("\u521d\u59cbGDPR\u5931\u8d25:" + errorDescription);
						if (welcomeAct == null || welcomeAct.isFinishing()) {
							return;
						}
						if (!isNoSplash()) {
							welcomeAct.startProgressAnim();
							initSplash(welcomeAct);
						} else {
							welcomeAct.initFail();
						}
					}
			});
		}
	}

	public void initSplash(Context context) {
	}

	public void initVideo(Context context) {
		if (VideoManagerTemplate.getInstance() != null) {
			VideoManagerTemplate.getInstance().initVideo(context);
		}
	}

	public boolean isVideoReady(Context context) {
		return false;
	}

	public void showVideo(Context context, int videoFlag) {
		// The flag is stored before the video starts, so a reward event that follows sees this
		// call's value.
		this.videoFlag = videoFlag;
		if (VideoManagerTemplate.getInstance() != null) {
			VideoManagerTemplate.getInstance().showVideo(Cocos2dxActivity.getContext(), videoFlag);
		}
	}

	public void setVideoStatus(int status) {
		videoStatus = status;
		// The status is always stored, but it reaches the game only when videos are allowed and
		// the handler exists.
		if (isAllowShowVideo() && handler != null) {
			UserApp.LogD(adName, "\u89c6\u9891\u72b6\u6001:" + status);
			Message msg = handler.obtainMessage();
			msg.what = AdsManagerTemplate.MSG_VIDEO_STATUS;
			msg.arg1 = status;
			handler.sendMessage(msg);
		}
	}

	public void videoReward() {
		// videos played without a reward give none
		if (videoFlag == -1) {
			return;
		}
		if (isAllowShowVideo() && handler != null) {
			UserApp.LogD(adName, "\u83b7\u53d6\u89c6\u9891\u5956\u52b1");
			Message msg = handler.obtainMessage();
			msg.what = AdsManagerTemplate.MSG_VIDEO_REWARD;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Schedules a retry; when the message arrives the handler calls reloadVideo, which is a no-op
	 * here unless overridden.
	 */
	protected void reloadVideoDelay(long delay) {
		if (isAllowShowVideo() && handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = AdsManagerTemplate.MSG_VIDEO_RETRY;
			handler.sendMessageDelayed(msg, delay);
		}
	}

	protected void reloadVideo() {
	}

	public interface AdsFeedCallback {
		public void onRequestFeedAdSuccess(String nativeId, List<FeedAdsInfo> listFeedInfo);

		public void onRequestFeedAdFail(String failMsg, int idx);
	}

	public void requestFeedAds(Context context, String nativeId, int count, AdsFeedCallback cb) {
		// By default the callback fails at once on the caller's thread, with index -1.
		cb.onRequestFeedAdFail("\u6ca1\u6709\u4fe1\u606f\u6d41", -1);
	}

	public void trackFeedAds(TrackType type, int nIndex, View adView) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Context context, Configuration newConfig) {
	}

	public void onResume() {
		// Coming back to the foreground fires any interstitial armed by willShowInterstitial,
		// tagged "home".
		showInterstitial("home");
		if (VideoManagerTemplate.getInstance() != null) {
			VideoManagerTemplate.getInstance().onResume();
		}
	}

	public void onPause() {
		if (VideoManagerTemplate.getInstance() != null) {
			VideoManagerTemplate.getInstance().onPause();
		}
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onDestory() {
		UserApp.LogD(adName, "onDestroy");
		if (handler != null) {
			// Removes every pending message, including delayed video retries, so no hook runs
			// after destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void showBanner(int position) {
		if (isNoBanner()) {
			return;
		}
		if (handler != null) {
			UserApp.LogD(adName, "\u663e\u793abanner");
			Message msg = handler.obtainMessage();
			msg.what = AdsManagerTemplate.MSG_SHOW_BANENR;
			msg.arg1 = position;
			handler.sendMessage(msg);
		}
	}

	public void hiddenBanner() {
		if (isNoBanner()) {
			return;
		}
		if (handler != null) {
			UserApp.LogD(adName, "\u9690\u85cfbanner");
			Message msg = handler.obtainMessage();
			msg.what = AdsManagerTemplate.MSG_HIDDEN_BANENR;
			handler.sendMessage(msg);
		}
	}

	public void willShowInterstitial() {
		if (isNoInterstitial()) {
			return;
		}
		UserApp.LogD(adName, "\u51c6\u5907\u663e\u793a\u63d2\u5c4f");
		willShowInterstital = true;
	}
	
	public void showInterstitial(String game) {
		// Works in two steps: willShowInterstitial arms the flag and this method fires it. The
		// flag is cleared only after a message is sent, so with a null handler the request stays
		// armed for a later call.
		if (isNoInterstitial() || !willShowInterstital) {
			return;
		}
		if (handler != null) {
			UserApp.LogD(adName, "\u663e\u793a\u63d2\u5c4f");
			Message msg = handler.obtainMessage();
			msg.what = AdsManagerTemplate.MSG_SHOW_INTERSTITAL;
			msg.obj=game;
			handler.sendMessage(msg);
			willShowInterstital = false;
		}
	}

	public void showInterstitialAtOnce(String game) {
		// Arms the flag and fires it right away, so no separate willShowInterstitial call is
		// needed.
		willShowInterstitial();
		showInterstitial(game);
	}

	public void closeInterstitial() {
		if (isNoInterstitial()) {
			return;
		}
		if (handler != null) {
			UserApp.LogD(adName, "\u5173\u95ed\u63d2\u5c4f");
			Message msg = handler.obtainMessage();
			msg.what = AdsManagerTemplate.MSG_HIDDEN_INTERSTITAL;
			handler.sendMessage(msg);
		}
	}

	public void initPlatform(){}

	public void initPlatform(List<Class<?>> initSequence) {
	}

	public void initBannerAndInterstitial(Context context) {
	}

	public void stop() {
		UserApp.LogD(adName, "onDestroy");
		if (VideoManagerTemplate.getInstance() != null) {
			// Unlike onDestory, this also tears down the video manager before it clears the
			// pending messages.
			VideoManagerTemplate.getInstance().onDestory();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

}
