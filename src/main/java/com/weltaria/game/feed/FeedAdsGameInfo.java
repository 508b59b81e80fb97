/*
 * Holds one feed ad as the game uses it: server text and image URLs, a cached image path, the view
 * chosen to display it, the views supplied for view-based ads, and a lifecycle status. The three
 * track methods each set the status and forward the event with this ad's index to the manager, but
 * do nothing when no manager is set. Equality compares image URLs, and toString builds the log
 * line that the track methods print.
 */
package com.weltaria.game.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;

/**
 * 服务器广告结构体
 */
public class FeedAdsGameInfo {

    //游戏列表索引
    public int index = 0;
    public String flag;
    //广告管理器
    public AdsManagerTemplate manager = null;

    //游戏自定义广告id
    public int gameAdsId = 0;

    //广告位置
    public GameAdsBtnType gameAdsBtnType = GameAdsBtnType.UNKNOW;

    //含有广告数据的对象
    public View adsData = null;

    //广告图片本地缓存路径
    public String filePath = "";

    public String title = "";
    public String sub_title = "";
    public String icon_url = "";
    public String img_url = "";

    //对应广告结构称type分类
    public FeedAdsType type = FeedAdsType.DATA;

    //广告公司名称,用于取logo
    public String company = "GDT";

    //本条广告的状态
    public GameAdsStatus status = GameAdsStatus.UNKNOW;


    //展示、点击、关闭状态
    public static enum GameAdsStatus{
        /**
         * Starts as UNKNOW and changes only through trackShow, trackClick or trackClose.
         */
        UNKNOW, SHOW, CLICK, CLOSE
    }

    /**
     * For view-based ads, RequestFeedAdsGame uses img_view (big slot) or icon_view as adsData;
     * DATA_VIEW_ADMOB ads need parent_view with at least one child plus a media_view.
     */
    public ImageView img_view;
    public ImageView icon_view;
    public ImageView active_view;
    public TextView title_view;
    public TextView subtitle_view;
    public TextView text_view;
    public FrameLayout media_view;
    public ViewGroup parent_view;

    @Override
    public String toString() {
        // Falls back to the title view's text when title is null or empty, e.g. title "" with
        // title_view showing "Play" logs "title= Play".
        String title0 = title;
        if ((null == title0 || title0.length() == 0) && title_view != null){
            title0 = title_view.getText().toString();
        }
        return String.format("%s广告, 公司:%s, id = %d, index = %d, title= %s, status = %s",
                        gameAdsBtnType.toString(), company, gameAdsId, index, title0, status.toString());
    }

    /**
     * 比较两个广告，确定其是否相等
     * @param obj 对象
     * @return 相等则true，否则false
     */
    public boolean equals(FeedAdsGameInfo obj){
        // Only this object's type and slot are checked, so a non-DATA ad or an unknown slot never
        // equals anything, even itself.
        if (obj == null || !type.equals(FeedAdsType.DATA)
                || gameAdsBtnType.equals(GameAdsBtnType.UNKNOW)){
            return false;
        }

        boolean isEqual = false;
        // Big over-scene ads are matched by img_url, icon slots by icon_url, the same URL
        // RequestFeedAdsGame downloads for that slot.
        if (gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG)){
            isEqual = img_url.equals(obj.img_url);
        }else{
            isEqual = icon_url.equals(obj.icon_url);
        }
        return isEqual;
    }

    /**
     * Without a manager, nothing is reported and the status stays unchanged; the index tells the
     * manager which loaded ad this view belongs to.
     */
    public void trackShow(View adsView) {
        if (manager != null) {
            this.status = GameAdsStatus.SHOW;
            manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW, this.index, adsView);
            UserApp.LogD(FeedAdsGameUtils.TAG, "上报展示:" + toString());
        }
    }

    public void trackClick(View adsView) {
        if (manager != null) {
            this.status = GameAdsStatus.CLICK;
            manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, this.index, adsView);
            UserApp.LogD(FeedAdsGameUtils.TAG, "上报点击:" + toString());
        }
    }

    public void trackClose(View adsView) {
        if (manager != null) {
            this.status = GameAdsStatus.CLOSE;
            manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLOSE, this.index, adsView);
            UserApp.LogD(FeedAdsGameUtils.TAG, "上报关闭:" + toString());
        }
    }

}
