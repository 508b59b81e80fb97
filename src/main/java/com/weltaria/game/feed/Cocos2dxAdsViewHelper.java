/*
 * Static bridge that lets native game code manage ad slots through integer handles. The
 * constructor must run first: it stores the activity, the FrameLayout that hosts the slots, a
 * Handler on the calling thread's looper, and a fresh map from handle to view. Each view operation
 * is passed to runOnUiThread and looks its handle up there. Calls for a handle that was never
 * created, or was already removed, therefore do nothing.
 */
package com.weltaria.game.feed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltaria.common.UserApp;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Cocos2dxAdsViewHelper {

    private static final String TAG = Cocos2dxAdsViewHelper.class.getSimpleName();

    private static Activity sCocos2dxActivity;

    /**
     * Next handle to hand out. Only createAdsWidget changes it, adding one per call, and the
     * constructor does not reset it.
     */
    private static int viewTag = 0;

    private static Handler sHandler;

    private static FrameLayout sLayout;

    /**
     * Written and read only inside runOnUiThread bodies, so the map is touched on the UI thread.
     */
    private static SparseArray<Cocos2dxAdsView> relativeLayoutArray;

    public Cocos2dxAdsViewHelper(final Activity activity, FrameLayout layout) {
        sLayout = layout;
        sHandler = new Handler(Looper.myLooper());
        sCocos2dxActivity = activity;
        relativeLayoutArray = new SparseArray<Cocos2dxAdsView>();
    }

    /**
     * Returns the handle at once, while the view itself is built through runOnUiThread. For
     * example, the first call returns 0 and leaves viewTag at 1. Runnables sent from the same
     * thread run in order, so a later loadAds for this handle finds the view.
     */
    public static int createAdsWidget() {

        // The runnable uses this copy because viewTag has already been incremented by the time the
        // runnable executes.
        final int index = viewTag;

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxAdsView relativeLayout = new Cocos2dxAdsView(sCocos2dxActivity, index);
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sLayout.addView(relativeLayout, lParams);
                relativeLayoutArray.put(index, relativeLayout);
            }
        });

        return viewTag++;
    }

    /**
     * The availability check runs on the caller's thread and its answer is returned immediately.
     * The actual fill runs later on the UI thread and is skipped if the handle has no view, so a
     * true result does not guarantee the ad was placed.
     */
    public static boolean loadAds(final int index, final int scene, final int id) {

        boolean canLoad = FeedAdsGameHelper.canLoadAdsDataStatic(scene, id);
        if (canLoad) {
            sCocos2dxActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Cocos2dxAdsView adsView = relativeLayoutArray.get(index);
                    if (adsView != null) {
                        adsView.loadAds(scene, id);
                    }
                }
            });
        }
        return canLoad;
    }

    /**
     * Removing the handle from the map before releasing the data makes any later call with this
     * handle a no-op. The view is hidden before it is detached from the layout.
     */
    public static void removeAdsWidget(final int index) {
        UserApp.LogD("移除广告View");
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxAdsView adsView = relativeLayoutArray.get(index);
                if (adsView != null) {
                    adsView.setVisibility(View.GONE);
                    relativeLayoutArray.remove(index);
                    adsView.removeAdsData();
                    sLayout.removeView(adsView);
                }
            }
        });
    }

    public static void setVisible(final int index, final boolean visible) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxAdsView adsView = relativeLayoutArray.get(index);
                if (adsView != null) {
                    int viewState = View.VISIBLE;
                    if (!visible) {
                        viewState = View.GONE;
                    }
                    adsView.setVisibility(viewState);
                }
            }
        });
    }

    public static void setAdsWidgetRect(final int index, final int left,
                                        final int top, final int maxWidth, final int maxHeight) {
        UserApp.LogD("设置广告大小");
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxAdsView adsView = relativeLayoutArray.get(index);
                if (adsView != null) {
                    adsView.setAdsViewRect(left, top, maxWidth, maxHeight);
                }
            }
        });
    }

    /**
     * Runs the callable on the thread whose looper the constructor captured, then blocks until it
     * returns. It must not be called from that thread, because get would block the only thread
     * able to run the task. An exception thrown by the callable comes back wrapped in
     * ExecutionException.
     */
    public static <T> T callInMainThread(Callable<T> callable)
            throws ExecutionException, InterruptedException {
        FutureTask<T> task = new FutureTask<T>(callable);
        sHandler.post(task);

        return task.get();
    }

    public static native void nativeExecuteLoadAdsCallback(int hashcode, boolean canLoadAds);

}
