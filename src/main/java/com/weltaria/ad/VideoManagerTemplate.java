/*
 * Base class whose hooks do nothing. getInstance looks up the concrete video manager by reflection
 * on every call, so callers must handle a null result.
 */
package com.weltaria.ad;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Hooks of the video network; the concrete com.weltaria.ad.VideoManager is found by reflection.
 */
public class VideoManagerTemplate {

	/**
	 * Returns null when com.weltaria.ad.VideoManager or its static getInstance() is absent or fails.
	 */
	public static VideoManagerTemplate getInstance() {
		VideoManagerTemplate videoManager = null;
		try {
			Class<?> clazz = Class.forName("com.weltaria.ad.VideoManager");
			Method managerInstance = clazz.getMethod("getInstance");
			// If that class's getInstance returns something that does not extend this template,
			// the cast fails and is caught too.
			videoManager = (VideoManagerTemplate) managerInstance.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoManager;
	}

	public void initVideo(Context context) {
	}

	public void showVideo(Context context, int videoFlag) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestory() {
	}
}
