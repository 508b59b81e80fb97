/*
 * A RelativeLayout that serves as one native ad slot. loadAds records the scene and id, then asks
 * FeedAdsGameHelper to fill the view, and only after that attaches a click handler that reports
 * back through the same helper. The scene and id pair is the key for every later click and removal
 * call, so loadAds has to run before them.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weltaria.common.UserApp;

public class Cocos2dxAdsView extends RelativeLayout {
	private static final String TAG = Cocos2dxAdsView.class
			.getSimpleName();

	private Context ctx;

	/**
	 * Both stay -1 until loadAds runs, so a removeAdsData call made earlier passes -1 for each.
	 */
	private int id = -1;
	private int scene = -1;

	private int viewTag = 0;

	@SuppressLint("SetJavaScriptEnabled")
	public Cocos2dxAdsView(Context context, int viewTag) {
		super(context);
		ctx = context;
		this.viewTag = viewTag;
	}

	public Cocos2dxAdsView(Context context) {
		this(context, 0);
		ctx = context;
	}

	/**
	 * If filling the slot throws, the stack trace is printed and no click listener is attached.
	 * The new scene and id are still kept, so removeAdsData passes them on.
	 */
	public void loadAds(int scene, int id) {

		this.id = id;
		this.scene = scene;

		try {
			FeedAdsGameHelper.addAdsViewStatic(scene, id, this);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		setOnClick();

	}

	private void setOnClick() {
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				UserApp.LogD("Feed", "点击广告:" + id);
				FeedAdsGameHelper.clickFeedAdsStatic(scene, id,  Cocos2dxAdsView.this);
			}
		});
	}

	/**
	 * Uses FrameLayout params because the helper adds these views to a FrameLayout. For example,
	 * (10, 20, 300, 150) gives a 300 by 150 slot whose corner sits 10 px right of and 20 px below
	 * the parent's corner.
	 */
	public void setAdsViewRect(int left, int top, int maxWidth,
			int maxHeight) {
		// The WRAP_CONTENT sizes are overwritten by maxWidth and maxHeight just below.
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		localLayoutParams.leftMargin = left;
		localLayoutParams.topMargin = top;
		localLayoutParams.width = maxWidth;
		localLayoutParams.height = maxHeight;
		// The margins place the view from the parent's top-left corner.
		localLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		setLayoutParams(localLayoutParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the Back key, which consumes it. All other keys are left
		// unhandled.
		return (KeyEvent.KEYCODE_BACK == keyCode);
	}

	public void removeAdsData() {
		FeedAdsGameHelper.removeAdsStatic(scene, id, this);
	}

}
