/*
 * Turns one feed ad request into a list of FeedAdsGameInfo entries ready for display. start asks
 * AdsManagerTemplate for ads, removes duplicates, converts each into FeedAdsGameInfo with a slot
 * id, and passes each to reqFeedAdsImage. That method prepares a display source by ad type (a
 * cached image file, a downloaded image wrapped in a layout with a logo, or views the ad already
 * carries) and adds accepted ads to adsList. Every call to reqFeedAdsImage ends in exactly one
 * loadingOver call, either directly or from the Volley response or error listener, so the shared
 * counter reaches zero once and the delegate receives the list, even if some ads were dropped.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RequestFeedAdsGame {

	/**
	 * Subdirectory of the disk cache where downloaded ad images are looked up, named by the URL's
	 * suffix.
	 */
	private static final String GAME_ADS_IMAGE_CACHE_DIR = "game_ads_cache";

	public static final String TAG = "Feed to Game";

	//Feed内部封装对象，包含了Feed广告各种图片与文字
	private List<FeedAdsGameInfo> adsList;

	//回调委托接口
	private RequestFeedAdsGameDelegate delegate;

	//剩余待加载的广告数量
	private int loadingCount = 0;

	/**
	 * Set by start; reqFeedAdsImage uses this, not the ad's own gameAdsBtnType, to choose between
	 * img_url and icon_url.
	 */
	private GameAdsBtnType adsBtnType;
	private Context ctx;

	//广告管理对象
	private AdsManagerTemplate feedAdsManager = AdsManagerTemplate.getInstance();

	private static int repeatCount = 0;
	/**
	 * Success fires once after every ad has been settled; failure fires when the manager reports
	 * an error or returns no ads.
	 */
	public interface RequestFeedAdsGameDelegate{
		void onRequestFeedAdSuccess(List<FeedAdsGameInfo> adsDataList);
		void onRequestFeedAdFail(String errorMessage, int errorCode);
	}
	
	public RequestFeedAdsGame(Context cxt){
		this.ctx = cxt;
		adsList = Collections.synchronizedList(new ArrayList<FeedAdsGameInfo>());
	}
	
	public void start(final GameAdsBtnType btnType, String feedAdId, int count,
                      RequestFeedAdsGameDelegate delegate){
		this.adsBtnType = btnType;
		this.delegate = delegate;
		feedAdsManager.requestFeedAds(ctx, feedAdId, count, new AdsManagerTemplate.AdsFeedCallback() {
			@Override
			public void onRequestFeedAdSuccess(String feedId, List<FeedAdsInfo> adsDataList) {
				// A null or empty result reports failure with code 0 rather than an empty success
				// list.
				if (adsDataList != null && adsDataList.size() != 0) {
					//去重后组装成自定义的广告信息结构体
					List<FeedAdsInfo> adsInfoList = FeedAdsCommonFun.removeDuplicateWithOrder(adsDataList);
					// The counter is set before the loop because cached images call loadingOver
					// synchronously; e.g. 3 ads, first two cached: 3→2→1, then the third download
					// finishes →0 and success fires.
					loadingCount = adsInfoList.size();
					for (int i = 0; i < adsInfoList.size(); i++) {
						FeedAdsInfo adsInfo = adsInfoList.get(i);
						HashMap<String, Object> adsContent = adsInfo.getContent();
						FeedAdsGameInfo adsData = FeedAdsCommonFun.feedMap2Obj(btnType, adsContent, adsInfo.index, feedAdsManager);

						//起始界面广告ID从11开始， 结束界面广告ID从15开始，结束界面大图广告ID为99
						if (btnType == GameAdsBtnType.START_SCENE_ICON){
							// Ids follow position in the de-duplicated list, not survival, e.g.
							// start ads get 11, 12, 13; if 12 is dropped later the list holds 11
							// and 13. Every big ad gets 99.
							adsData.gameAdsId = i + 11;
						}else if (btnType == GameAdsBtnType.OVER_SCENE_ICON){
							adsData.gameAdsId = i + 15;
						}else if (btnType == GameAdsBtnType.OVER_SCENE_BIG){
							adsData.gameAdsId = 99;
						}
						reqFeedAdsImage(ctx, adsData);
					}
				} else {
					callBackFailed("回调成功，但广告list为空", 0);
				}
			}

			@Override
			public void onRequestFeedAdFail(String error_msg, int error_code) {
				callBackFailed(error_msg,error_code);
			}
		});
	}

	protected void reqFeedAdsImage(final Context ctx, final FeedAdsGameInfo info) {
		// Invalid input still counts as finished so the counter can reach zero.
		if (info == null || ctx == null || info.type == null){
			loadingOver(ctx);
			return;
		}

		if (info.type.equals(FeedAdsType.DATA) && !adsBtnType.equals(GameAdsBtnType.UNKNOW)){  //服务器字符串数据
			String url;
			if (adsBtnType == GameAdsBtnType.OVER_SCENE_BIG){
				url = info.img_url;
			}else{
				url = info.icon_url;
			}
			// An ad without a URL for its slot is dropped but counted.
			if (TextUtils.isEmpty(url)){
				loadingOver(ctx);
				return;
			}

			String image_name = FeedAdsCommonFun.parseSuffix(url);
			String cacheDir = FeedAdsCommonFun.getDiskCacheDir(ctx, GAME_ADS_IMAGE_CACHE_DIR);
			String path = cacheDir + "/" + image_name;

			File local_image = new File(path);
			// A cached file only records filePath; adsData is left as it was and nothing is
			// downloaded.
			if (local_image.exists()){
				info.filePath = path;
				FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
				loadingOver(ctx);
				UserApp.LogD(TAG, "Feed存在本地图片，不在从网络获取: " + info.toString());
				return;
			}

			Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
				@SuppressLint("NewApi")
				public void onResponse(Bitmap bitmap) {
					// A null bitmap drops the ad but still counts it as finished.
					if (bitmap != null) {
						ImageView imageView = new ImageView(ctx);
						imageView.setImageBitmap(bitmap);
						imageView.setId(500);
						final RelativeLayout rlLayout = new RelativeLayout(ctx);
						rlLayout.addView(imageView, new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
						//布局完成后在右下角加上广告logo
						rlLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								Bitmap logoBitMap;
								if (info.company.contains("GDT")){
									logoBitMap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.logo_gdt);
								}else{
									logoBitMap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.guanggao);
								}
								if (logoBitMap != null){
									ImageView logoImg = new ImageView(ctx);
									logoImg.setImageBitmap(logoBitMap);
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
									int iw = logoBitMap.getWidth();
									int ih = logoBitMap.getHeight();
									// Big ads get a logo 40dp wide, e.g. an 80x30 logo with 40dp =
									// 120px gives rate 1.5 → 120x45; others get a third of the
									// layout width, e.g. 300px layout → rate 1.25 → 100x37.
									if (info.gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG)){
										int logo_width = CommonUtil.dip2px(ctx, 40);
										float rate = (float)logo_width/iw;
										lp.width = (int)(iw*rate);
										lp.height = (int)(ih*rate);
									}else{
										float rate = (float)rlLayout.getWidth()/3/iw;
										lp.width = (int)(iw*rate);
										lp.height = (int)(ih*rate);
									}
									lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
									logoImg.setLayoutParams(lp);
									rlLayout.addView(logoImg);
								}
								// This removal method needs API 16, hence the NewApi suppression
								// on onResponse.
								rlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						});
						// The ad is listed immediately; its logo appears only after the layout is
						// first measured.
						info.adsData = rlLayout;
						FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
					}

					loadingOver(ctx);
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadingOver(ctx);
				}
			};
			// Max width and height 0 keep the full decoded size; RGB_565 uses 2 bytes per pixel.
			// The retry policy allows a 5 s timeout and 3 retries, with multiplier 1.0 keeping
			// each retry at 5 s.
			ImageRequest imgRequest = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, errorListener);
			imgRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
			VolleySingleton.getInstance(ctx).addToRequestQueue(imgRequest);
		} else if (info.type.equals(FeedAdsType.DATA_VIEW)) {
				if (adsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG)) {
					info.adsData = info.img_view;
					FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
					loadingOver(ctx);
				}else{
					info.adsData = info.icon_view;
					FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
					loadingOver(ctx);
				}
		} else if (info.type.equals(FeedAdsType.DATA_VIEW_ADMOB)) {
			// DATA_VIEW_ADMOB ads are kept only for the big slot and only with a populated
			// parent_view and a media_view; otherwise they are dropped but counted.
			if (adsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG)) {
				if (info.parent_view != null && info.parent_view.getChildCount() > 0
						&& info.media_view != null){
					info.adsData = info.parent_view;
					FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
				}
			}
			loadingOver(ctx);
		} else {
			loadingOver(ctx);
		}
		// For downloads this logs right after the request is queued, before the image arrives.
		UserApp.LogD(TAG, "Feed广告请求并组装成功:" + info.toString());
	}
	
	private void loadingOver(Context cxt) {
		loadingCount--;
		// Success fires only when the count hits exactly zero, so any further calls drive it
		// negative without a second callback.
		if (loadingCount == 0) {
			callBackSuccess(adsList);
		}
	}

	private void callBackSuccess(List<FeedAdsGameInfo> list){
		// Without a delegate both results are silently discarded.
		if (delegate != null){
			delegate.onRequestFeedAdSuccess(list);
		}
	}

	private void callBackFailed(String error_msg, int error_code){
		if (delegate != null){
			delegate.onRequestFeedAdFail(error_msg, error_code);
		}
	}
}
