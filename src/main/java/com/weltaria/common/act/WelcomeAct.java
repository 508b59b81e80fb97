/*
 * Launcher activity that runs a two-second progress animation from 0 to 100 and asks the ad
 * manager to begin its splash or consent step. The game activity opens when the animation ends
 * with bIsInitReady at 1, or earlier when initSuccess or initFail is called. Both of those stop
 * the animation first, so its end listener cannot open the game again.
 */
package com.weltaria.common.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.UserApp;
import com.weltaria.game.AppActivity;

/**
 * Launcher: shows a progress bar while the ad manager starts the splash or the consent, then opens
 * the game.
 */
public class WelcomeAct extends Activity {
	private static final String TAG = "WelcomeAct";

	// set to 1 when nothing more is awaited, so the game opens at the progress animation's end
	public int bIsInitReady = 0;

	private ProgressBar progressBar;
	private ObjectAnimator progressAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		setContentView(progressBar);
		startProgressAnim();
		AdsManagerTemplate adsManager = AdsManagerTemplate.getInstance();
		if (adsManager != null) {
			adsManager.willInitSplash(this);
		}
	}

	public void startProgressAnim() {
		// Stops any earlier animator, so two end listeners can never both fire.
		stopProgressAnim();
		progressAnim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
		progressAnim.setDuration(2000);
		progressAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The flag is read only when the animation ends. If it is set later, the game
				// opens only through a direct initSuccess call.
				if (bIsInitReady == 1) {
					initSuccess();
				}
			}
		});
		progressAnim.start();
	}

	public void stopProgressAnim() {
		if (progressAnim != null) {
			// Listeners are removed before cancel because cancel also delivers onAnimationEnd,
			// which would otherwise run initSuccess a second time.
			progressAnim.removeAllListeners();
			progressAnim.cancel();
		}
	}

	public void initSuccess() {
		UserApp.LogD(TAG, "init done, opening the game");
		stopProgressAnim();
		startActivity(new Intent(this, AppActivity.class));
		// Finishing the launcher means Back from the game does not return to it.
		finish();
	}

	public void initFail() {
		UserApp.LogD(TAG, "init failed, opening the game without the splash");
		// A failure still leads to the game; only the splash is skipped.
		initSuccess();
	}
}
