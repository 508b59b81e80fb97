/*
 * Static helpers for feed ads: freeing bitmaps, dropping duplicate network ads, copying a content
 * map into a FeedAdsGameInfo by reflection, building cache paths and adding to a shared list
 * without duplicates.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helpers shared by the feed ad classes.
 */
public class FeedAdsCommonFun {

	// content keys that stand for a field of FeedAdsGameInfo of the same name
	private static final String[] CONTENT_KEYS = { "title", "sub_title", "icon_url", "img_url", "company", "type",
			"img_view", "icon_view", "active_view", "title_view", "subtitle_view", "text_view", "media_view",
			"parent_view" };

	public static void recycleBitmap(Bitmap bitmap) {
		// Null and already-recycled bitmaps are skipped, so a bitmap is recycled at most once.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Keeps the first of the entries whose contents are equal, in their order.
	 */
	public static List<FeedAdsInfo> removeDuplicateWithOrder(List<FeedAdsInfo> list) {
		List<FeedAdsInfo> result = new ArrayList<FeedAdsInfo>();
		List<HashMap<String, Object>> contents = new ArrayList<HashMap<String, Object>>();
		for (FeedAdsInfo info : list) {
			// Maps are compared with equals, so two ads with equal keys and values count as one.
			// For contents A, B, A' with A' equal to A, the first two are kept. The cost grows
			// with the square of the list size.
			if (!contents.contains(info.getContent())) {
				contents.add(info.getContent());
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * A key that is absent, null or of another type leaves the field's default.
	 */
	public static FeedAdsGameInfo feedMap2Obj(GameAdsBtnType btnType, HashMap<String, Object> content, int index,
			AdsManagerTemplate manager) {
		FeedAdsGameInfo info = new FeedAdsGameInfo();
		info.gameAdsBtnType = btnType;
		info.index = index;
		info.manager = manager;
		for (String key : CONTENT_KEYS) {
			Object value = content.get(key);
			if (value != null) {
				try {
					// getField reaches only public fields. A value of an unfitting type makes set
					// throw; the exception is caught and the field keeps its default.
					FeedAdsGameInfo.class.getField(key).set(info, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}

	public static String parseSuffix(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static String getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		// The external cache is used only when storage is mounted and the directory exists;
		// otherwise the internal cache is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return cacheDir.getPath() + File.separator + uniqueName;
	}

	/**
	 * Adds info unless an equal ad is already in the list.
	 */
	public static void addFeedAdsGameInfo(List<FeedAdsGameInfo> list, FeedAdsGameInfo info) {
		// The list itself is the lock, so adds made through this method to the same list never
		// interleave.
		synchronized (list) {
			for (FeedAdsGameInfo item : list) {
				// Uses FeedAdsGameInfo.equals, not identity.
				if (item.equals(info)) {
					return;
				}
			}
			list.add(info);
		}
	}
}
