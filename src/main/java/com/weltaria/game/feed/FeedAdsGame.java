/*
 * Keeps a pool of feed ads for one location and serves them to game slots by ad id. requestAds
 * fetches a batch through RequestFeedAdsGame and appends the results to a synchronized list.
 * Entries with status UNKNOW count as unshown and can be loaded; entries with any other status
 * count as shown and can be clicked or removed. canLoadAds and removeAds both call checkList,
 * which requests again with the last type and count once no unshown entry remains and the previous
 * request has finished. requestAds must run first, since it sets the context and type the others
 * use.
 */
package com.weltaria.game.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedAdsGame {
	public static final String TAG = "Feed Ads Game";
	private Context ctx;
	private String locationId;

	private List<FeedAdsGameInfo> feedAdsList;
	
	private GameAdsBtnType type;
	
	/**
	 * Set to false when a request starts and to true on success or failure. checkList does not
	 * request again while it is false, so it never starts a second request while one is pending.
	 */
	private boolean requestFinish;
	private int count = 0;
	
	public FeedAdsGame(String locationId) {
		// Single add, get and remove calls are atomic, but the loops below read the size once and
		// then index by it.
		this.feedAdsList = Collections.synchronizedList(new ArrayList<FeedAdsGameInfo>());
		this.count = 0;
		this.requestFinish = false;
		this.locationId = locationId;
	}

	/**
	 * Stores the context, type and count even when it returns early, so checkList reuses them
	 * later. The context is cast to Activity and must be one. A null or empty location, or a count
	 * of 0, makes it return without sending a request.
	 */
	public void requestAds(Context context, GameAdsBtnType type, int count) {
		

		this.ctx = context;
		this.type = type;
		this.count = count;
		
		if (ctx == null || ((Activity)ctx).isFinishing() || locationId == null || locationId.length() == 0 || count == 0) {
			return;
		}

		UserApp.LogD(TAG, String.format("%s开始请求信息流广告,数量:%d", type.toString(), count));
		requestFinish = false;
		RequestFeedAdsGame adsGame = new RequestFeedAdsGame(ctx);
		adsGame.start(type, locationId, count, new RequestFeedAdsGame.RequestFeedAdsGameDelegate() {
			@Override
			public void onRequestFeedAdSuccess(List<FeedAdsGameInfo> dataAds) {
				
				requestFinish = true;
				// Appends rather than replaces, so entries from earlier rounds that are still in
				// the list are kept.
				feedAdsList.addAll(dataAds);
				
				UserApp.LogD(TAG, String.format("%s广告请求成功:%d", type.toString(), dataAds.size()));

			}

			@Override
			public void onRequestFeedAdFail(String error, int errorCode) {

				UserApp.LogD(TAG, "Feed广告请求错误:" + error);
				UserApp.LogD(TAG, String.format("%s广告请求失败:%d", type.toString(), errorCode));

				// A failure also ends the pending state, so the next checkList that finds no
				// unshown entry can try again.
				requestFinish = true;
				
			}
		});
		
	}

	/**
	 * Looks for the first unshown entry with this id. A miss also triggers checkList, which may
	 * refill the pool. For example, with id 1 shown and id 2 unshown, canLoadAds(1) returns false,
	 * and checkList counts 1 unshown entry, so no request is made.
	 */
	public boolean canLoadAds(int adsId) {

		boolean canLoadAds = false;
		List<FeedAdsGameInfo> list = feedAdsList;
		int listSize = list.size();

		for (int i = 0; i < listSize; i++) {
			FeedAdsGameInfo feedInfo = list.get(i);
			if (feedInfo != null) {

				if (feedInfo.status == FeedAdsGameInfo.GameAdsStatus.UNKNOW && feedInfo.gameAdsId == adsId) {
					canLoadAds = true;
					break;
				}
			}
		}

		if (!canLoadAds) {
			checkList();
		}

		return canLoadAds;
	}

	/**
	 * Shows the first unshown entry with this id. Nothing happens if no unshown entry matches.
	 */
	public void loadAndShow(int adsId, ViewGroup parentView) {
		List<FeedAdsGameInfo> list = feedAdsList;
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			FeedAdsGameInfo feedInfo = list.get(i);
			if (feedInfo != null) {

				if (feedInfo.status == FeedAdsGameInfo.GameAdsStatus.UNKNOW && feedInfo.gameAdsId == adsId) {
					showAds(feedInfo, parentView);
					// An Admob big ad is not added while the slot has no size; it stays unshown.
					if (parentView.indexOfChild(feedInfo.adsData) >= 0) {
						feedInfo.trackShow(parentView);
					}
					break;
				}
			}
		}
	}

	/**
	 * Ids of 0 or less skip the search but still run checkList. Only the first matching entry is
	 * removed. The loop stops right after the removal, so the shifted indices and the stale size
	 * are never read again.
	 */
	public void removeAds(int adsId, ViewGroup parentView) {
		UserApp.LogD(TAG, "游戏场景跳转，移除广告:" + adsId);
		if (adsId > 0) {
			List<FeedAdsGameInfo> list = feedAdsList;
			int listSize = list.size();
			for (int i = 0; i < listSize; i++) {
				FeedAdsGameInfo feedInfo = list.get(i);
				if (feedInfo != null) {

					if (feedInfo.status != FeedAdsGameInfo.GameAdsStatus.UNKNOW && feedInfo.gameAdsId == adsId) {
						// 只移除已经显示过的广告
						feedInfo.trackClose(parentView);
						list.remove(feedInfo);
						break;
					}
				}
			}
		}
		
		//移除之后，检测一次广告是否已经空了
		checkList();
	}
	
	/**
	 * Forwards the click to the first shown entry with this id. Unshown entries with the same id
	 * ignore the click.
	 */
	public void clickAds(int adsId, ViewGroup parentView) {
		
		List<FeedAdsGameInfo> list = feedAdsList;
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			FeedAdsGameInfo feedInfo = list.get(i);
			if (feedInfo != null) {

				if (feedInfo.gameAdsId == adsId && feedInfo.status != FeedAdsGameInfo.GameAdsStatus.UNKNOW) {
					UserApp.LogD(TAG, "大图广告-点击:" + feedInfo.toString());
					feedInfo.trackClick(parentView);
					break;
				}
			}
		}
		
	}
	
	/**
	 * For each of adsData, img_view, active_view and icon_view that is an ImageView, recycles the
	 * bitmap behind its drawable and sets the field to null, so the recycled bitmap is not reused.
	 */
	private void removeFeedAdsGameInfo(FeedAdsGameInfo feedAdsGameInfo) {
		if (feedAdsGameInfo != null) {
			if (feedAdsGameInfo.adsData != null && feedAdsGameInfo.adsData instanceof ImageView) {
				BitmapDrawable drawable = (BitmapDrawable) ((ImageView) feedAdsGameInfo.adsData).getDrawable();

				Bitmap bmp = drawable.getBitmap();
				FeedAdsCommonFun.recycleBitmap(bmp);
				feedAdsGameInfo.adsData = null;
			}
			if (feedAdsGameInfo.img_view != null && feedAdsGameInfo.img_view instanceof ImageView) {
				BitmapDrawable drawable = (BitmapDrawable) feedAdsGameInfo.img_view.getDrawable();

				Bitmap bmp = drawable.getBitmap();
				FeedAdsCommonFun.recycleBitmap(bmp);
				feedAdsGameInfo.img_view = null;
			}
			if (feedAdsGameInfo.active_view != null && feedAdsGameInfo.active_view instanceof ImageView) {
				BitmapDrawable drawable = (BitmapDrawable) feedAdsGameInfo.active_view.getDrawable();

				Bitmap bmp = drawable.getBitmap();
				FeedAdsCommonFun.recycleBitmap(bmp);
				feedAdsGameInfo.active_view = null;
			}
			if (feedAdsGameInfo.icon_view != null && feedAdsGameInfo.icon_view instanceof ImageView) {
				BitmapDrawable drawable = (BitmapDrawable) feedAdsGameInfo.icon_view.getDrawable();

				Bitmap bmp = drawable.getBitmap();
				FeedAdsCommonFun.recycleBitmap(bmp);
				feedAdsGameInfo.icon_view = null;
			}
		}
	}

	/**
	 * Chooses the layout from the entry's slot type together with its data type.
	 */
	private void showAds(FeedAdsGameInfo feedAdsGameInfo, ViewGroup parentView) {
		UserApp.LogD(TAG, String.format("添加广告%d号广告，, 广告内容:%s", feedAdsGameInfo.gameAdsId, feedAdsGameInfo.toString()));
		
		// Every other kind fills parentView.
		if (feedAdsGameInfo.gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG) && feedAdsGameInfo.type.equals(FeedAdsType.DATA_VIEW_ADMOB)) {
			
			//结束场景大图且为Admob数据类型的广告，需要重新布局
			showAdsAdmob(feedAdsGameInfo, parentView);
			
		} else {
			parentView.addView(feedAdsGameInfo.adsData, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));			
		}
	}
	
	/**
	 * Lays the native parts out in proportion to the slot. The size comes from the measured view,
	 * or from its layout params when the view is not measured yet. If either dimension is still 0,
	 * the ad is not added.
	 */
	private void showAdsAdmob(FeedAdsGameInfo feedAdsGameInfo, ViewGroup parentView) {
		
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		
		int width = parentView.getWidth();
		int height = parentView.getHeight();
		
		if (width == 0 || height == 0) {
			width = parentView.getLayoutParams().width;
			height = parentView.getLayoutParams().height;
		}
		
		if (width == 0 || height == 0) {
			UserApp.LogD(TAG, "添加广告View, 开始重新布局Admob广告,宽高为空，直接返回了。");
			return;
		}
		
		UserApp.LogD(TAG, "添加广告View, 开始重新布局Admob广告");
		
		FrameLayout mediaView = feedAdsGameInfo.media_view;
		ImageView iconView = feedAdsGameInfo.icon_view;
		TextView titleView = feedAdsGameInfo.title_view;
		TextView textView = feedAdsGameInfo.text_view;
		ImageView actionView = feedAdsGameInfo.active_view;
		
		// Worked example: a 400 by 300 slot with padding 16 px. The media is 400 wide and 224 tall
		// (240 − 16), starting 16 from the top. The icon sits at left 16, top 248, sized 64 by 44.
		// With the icon present, the title sits at left 80, top 240, sized 240 by 60. The action
		// sits at 340, 255, sized 40 by 30.
		if (feedAdsGameInfo.company.toLowerCase().contains("admob")) {
			
			//设置media大图 
			int padding = CommonUtil.dip2px(ctx, 8);
			FrameLayout.LayoutParams mediaViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mediaViewLayoutParams.leftMargin = 0;
			mediaViewLayoutParams.topMargin = padding;
			mediaViewLayoutParams.width = width;
			mediaViewLayoutParams.height = (int)(height * .8f) - padding;
			mediaViewLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			mediaView.setLayoutParams(mediaViewLayoutParams);
			
			//设置icon图 20% * 20%
			if (iconView != null) {
				FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				iconViewLayoutParams.leftMargin = padding;
				iconViewLayoutParams.topMargin = (int)(height * .8f) + padding / 2;
				iconViewLayoutParams.width = (int)(width * .2f) - padding;
				iconViewLayoutParams.height = (int)(height * .2f) - padding;
				iconViewLayoutParams.gravity = Gravity.LEFT;			
				iconView.setLayoutParams(iconViewLayoutParams);	
			}
			//设置标题文字
			if (titleView != null) {
				FrameLayout.LayoutParams titleViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				if (iconView == null) {
					titleViewLayoutParams.leftMargin = padding;
					titleViewLayoutParams.topMargin = (int) (height * .8f) + padding;
					titleViewLayoutParams.width = (int) (width * .8f) - padding;
					titleViewLayoutParams.height = (int) (height * .2f) - padding;
				} else {
					titleViewLayoutParams.leftMargin = (int) (width * .2f);
					titleViewLayoutParams.topMargin = (int) (height * .8f);
					titleViewLayoutParams.width = (int) (width * .6f);
					titleViewLayoutParams.height = (int) (height * .2f);
				}
				titleViewLayoutParams.gravity = Gravity.LEFT;
				titleView.setLayoutParams(titleViewLayoutParams);
				titleView.setTextColor(Color.parseColor("#444444"));

				titleView.setMaxEms(30);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setMaxLines(1);
			}
			//设置action图标 10% * 10%
			if (actionView != null) {
				FrameLayout.LayoutParams actionViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				actionViewLayoutParams.leftMargin = (int) (width * .85f);
				actionViewLayoutParams.topMargin = (int) (height * .85f);
				actionViewLayoutParams.width = (int) (width * .1f);
				actionViewLayoutParams.height = (int) (height * .1f);
				actionViewLayoutParams.gravity = Gravity.LEFT;	
				actionView.setAdjustViewBounds(true);
				actionView.setScaleType(ScaleType.CENTER_INSIDE);
				actionView.setLayoutParams(actionViewLayoutParams);							
			}
			//简介不要
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			
		} else if (feedAdsGameInfo.company.toLowerCase().contains("vungle")) {
			
			//设置media大图 
			
			FrameLayout.LayoutParams mediaViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// This branch gives the media the whole slot. For any other company name, the parts
			// keep their existing params and the ad is still added below.
			mediaViewLayoutParams.leftMargin = 0;
			mediaViewLayoutParams.topMargin = 0;
			mediaViewLayoutParams.width = width;
			mediaViewLayoutParams.height = height;
			mediaViewLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			mediaView.setLayoutParams(mediaViewLayoutParams);
			
		}

		// Unlike the MATCH_PARENT path in showAds, this path adds the ad at the explicit width and
		// height worked out above, on a white background.
		parentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		parentView.addView(feedAdsGameInfo.adsData, new LayoutParams(width, height));			
	}
	
	/**
	 * Runs on the UI thread. It requests again only when no unshown entries remain and the
	 * previous request has finished.
	 */
	private void checkList() {
		
		// Without a live Activity, the pool is not refilled.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		
		((Activity) ctx).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				UserApp.LogD(TAG, String.format("%s开始检查", type.toString()));
				// For example, a list of three entries that are all shown gives 0 here. Once
				// requestFinish is true, a new batch of count ads is then fetched for the same
				// type.
				int noShowCount = 0;
				List<FeedAdsGameInfo> list = feedAdsList;
				int listSize = list.size();
				for (int i = 0; i < listSize; i++) {
					FeedAdsGameInfo feedInfo = list.get(i);
					if (feedInfo != null) {
						
						if (feedInfo.status == FeedAdsGameInfo.GameAdsStatus.UNKNOW) {
							noShowCount++;
						}
						
					}
				}
				
				if (noShowCount <= 0 && requestFinish) {
					UserApp.LogD(TAG, String.format("%s当前广告数量为0，即将再次请求下一个广告轮回(%d)", type.toString(), count));
					// requestAds sets requestFinish back to false, so repeated checks before the
					// reply arrives do not start extra requests.
					requestAds(ctx, type, count);
				}
				
			}
		});
		
	}

}
