/*
 * Pairs a feed ad's index in the network's batch with its content map. getContent hands out that
 * same map, so edits to it change this ad.
 */
package com.weltaria.ad;

import java.util.HashMap;

/**
 * One feed ad as the ad network gives it: its index there and its content, keyed by the field names
 * of FeedAdsGameInfo.
 */
public class FeedAdsInfo {
	public int index;
	private HashMap<String, Object> content;

	public FeedAdsInfo(int index, HashMap<String, Object> content) {
		this.index = index;
		this.content = content;
	}

	public HashMap<String, Object> getContent() {
		return content;
	}
}
