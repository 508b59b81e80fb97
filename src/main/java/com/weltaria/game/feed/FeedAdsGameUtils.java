/*
 * Routes the game's feed ad calls to three FeedAdsGame holders through one lazily created shared
 * instance: scene 0 is the start level, 1 the over screen, 2 the over screen's big image. init
 * must run first to create the holders; initFeedAds then requests start and over ads and marks
 * them usable, and initGameOverBigAds requests one big ad. Load, click, add and remove calls pick
 * the holder by scene number and silently ignore any other scene number or a holder that was never
 * created.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.view.ViewGroup;

import com.weltaria.common.UserApp;

/**
 * FeedAd管理类
 */
public class FeedAdsGameUtils {

    /**
     * Also used as the log tag by FeedAdsGameInfo's track methods.
     */
    public static final String TAG = "Feed to Game";

    /**
     * Created on the first getInstance call and kept for the life of the class, so holders and the
     * init flag persist between screens.
     */
    private static FeedAdsGameUtils instance = null;

    /**
     * Gates scenes 0 and 1 in canLoadAdsData; scene 2 does not check it.
     */
    private boolean initFeedAdsOver = false;

    private FeedAdsGame startFeedAds;  //开始关卡广告
    private FeedAdsGame overFeedAds;   //结束界面广告
    private FeedAdsGame bigFeedAds;    //结束界面大图广告

    public static FeedAdsGameUtils getInstance() {
        if (instance == null) {
            instance = new FeedAdsGameUtils();
        }
        return instance;
    }

    /**
     * 初始化三个广告类, 第一个为开始关卡广告, 第二个为结束界面广告, 第三个为结束界面大图广告
     * @param feedId1 开始关卡广告id
     * @param feedId2 结束界面广告id
     * @param feedId3 结束界面大图广告id
     */
    public void init(String feedId1, String feedId2, String feedId3){
        // Calling init again replaces all three holders, so ads loaded into the previous ones are
        // no longer reachable.
        startFeedAds = new FeedAdsGame(feedId1);
        overFeedAds = new FeedAdsGame(feedId2);
        bigFeedAds = new FeedAdsGame(feedId3);
    }

    /**
     * 预加载游戏内开始界面和结束界面广告部分，即时请求，限定数量
     * @param ctx  上下文
     * @param startSceneCount    开始关卡 请求数量
     * @param overSceneCount  结束界面 请求数量
     */
    public void initFeedAds(Context ctx, int startSceneCount, int overSceneCount){
        UserApp.LogD(TAG, String.format("开始场景%d,结束场景%d", startSceneCount, overSceneCount));
        // If init was never called no request is made, yet the flag below is still set;
        // canLoadAdsData then still returns false because the holders are null.
        if (startFeedAds != null && overFeedAds != null){
            //开始场景广告
            startFeedAds.requestAds(ctx,GameAdsBtnType.START_SCENE_ICON, startSceneCount);
            //结束场景广告
            overFeedAds.requestAds(ctx,GameAdsBtnType.OVER_SCENE_ICON, overSceneCount);
        }
        initFeedAdsOver = true;
    }

    /**
     * 预加载游戏内结束大界面广告部分，广告请求1条
     * @param ctx   上下文
     */
    public void initGameOverBigAds(Context ctx){
        UserApp.LogD(TAG, "请求结束界面游戏大图");
        if (bigFeedAds != null){
            // The count is fixed at 1, matching the single big-image id 99 assigned in
            // RequestFeedAdsGame.
            bigFeedAds.requestAds(ctx,GameAdsBtnType.OVER_SCENE_BIG, 1);
        }
    }

    /**
     * 判断广告数据是否已创建完成，，如果未完成，外面不能调用添加与删除广告的接口
     * @param ctx 上下文与广告无关
     * @param scene 场景
     * @param gameAdsId 广告位置
     * @return  true广告数据创建好了可以使用，反之false
     */
    public boolean canLoadAdsData(Context ctx, int scene, int gameAdsId){
        boolean result = false;
        // The ids passed in match those assigned in RequestFeedAdsGame: 11 upward for scene 0, 15
        // upward for scene 1, 99 for scene 2; e.g. scene=1, gameAdsId=15 asks
        // overFeedAds.canLoadAds(15).
        if (scene == 0) {
            if (startFeedAds != null && initFeedAdsOver){
                result = startFeedAds.canLoadAds(gameAdsId);
            }
        } else if (scene == 1) {
            if (overFeedAds != null && initFeedAdsOver) {
                result = overFeedAds.canLoadAds(gameAdsId);
            }
        } else if (scene == 2) {
            // The big-image holder answers as soon as it exists, whether or not initFeedAds has
            // run.
            if (bigFeedAds != null ){
                result = bigFeedAds.canLoadAds(gameAdsId);
            }
        }
        // Logs the flag alongside the result so a false caused by a missing initFeedAds call can
        // be told apart from an ad not ready.
        UserApp.LogD(TAG, String.format("scene=%d, 能否展示%d号广告, result= %b, initFeedAdsOver = %b",scene, gameAdsId, result, initFeedAdsOver));
        return result;
    }

    /**
     * 点击广告
     * @param scene 场景
     * @param gameAdsId 广告位置
     * @param adsContainer 广告容器
     */
    public void clickAds(int scene, int gameAdsId, ViewGroup adsContainer){
        // Any scene other than 0, 1 or 2 is ignored without logging.
        if (scene == 0) {
            if (startFeedAds != null){
                startFeedAds.clickAds(gameAdsId, adsContainer);
            }
        } else if (scene == 1) {
            if (overFeedAds != null){
                overFeedAds.clickAds(gameAdsId, adsContainer);
            }
        } else if (scene == 2) {
            if (bigFeedAds != null){
                bigFeedAds.clickAds(gameAdsId, adsContainer);
            }
        }
    }

    /**
     * 添加广告视图
     * @param ctx 上下文
     * @param scene 场景
     * @param gameAdsId 广告位置
     * @param adsContainer 广告容器
     */
    public void addAdsView(Context ctx, int scene, int gameAdsId,ViewGroup adsContainer){
        // Same scene dispatch as clickAds; the holder both loads and attaches the ad view into the
        // container.
        if (scene == 0) {
            if (startFeedAds != null){
                startFeedAds.loadAndShow(gameAdsId, adsContainer);
            }
        } else if (scene == 1) {
            if (overFeedAds != null){
                overFeedAds.loadAndShow(gameAdsId, adsContainer);
            }
        } else if (scene == 2) {
            if (bigFeedAds != null){
                bigFeedAds.loadAndShow(gameAdsId, adsContainer);
            }
        }
    }

    /**
     * 移除广告
     * @param scene 场景
     * @param gameAdsId 广告位置
     * @param adsContainer 广告容器
     */
    public void removeAds(int scene, int gameAdsId, ViewGroup adsContainer){
        // Same scene dispatch; the holder detaches the ad from the given container.
        if (scene == 0) {
            if (startFeedAds != null){
                startFeedAds.removeAds(gameAdsId, adsContainer);
            }
        } else if (scene == 1) {
            if (overFeedAds != null){
                overFeedAds.removeAds(gameAdsId, adsContainer);
            }
        } else if (scene == 2) {
            if (bigFeedAds != null){
                bigFeedAds.removeAds(gameAdsId, adsContainer);
            }
        }
    }

}
