/*
 * Stand-in for the video network: no SDK. A video is ready once the load message posted on the main
 * looper has run, and a shown video plays through at once and earns its reward.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weltaria.common.UserApp;

public class VideoManager extends VideoManagerTemplate {
	private static final String TAG = "VideoManager";

	private static VideoManager instance;

	public static synchronized VideoManager getInstance() {
		if (instance == null) {
			instance = new VideoManager();
		}
		return instance;
	}

	@Override
	public void initVideo(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UserApp.LogD(TAG, "video loaded");
				AdsManagerTemplate.getInstance().setVideoStatus(2);
			}
		});
	}

	@Override
	public void showVideo(Context context, int videoFlag) {
		UserApp.LogD(TAG, "video played, flag " + videoFlag);
		AdsManagerTemplate.getInstance().videoReward();
	}

	@Override
	public void onDestory() {
		UserApp.LogD(TAG, "video ended");
	}
}
