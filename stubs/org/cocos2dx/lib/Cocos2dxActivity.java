/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity: no engine, no GL view. It keeps the running
 * activity for getContext() and shows an empty FrameLayout where the game's view would be.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sContext;

	protected FrameLayout mFrameLayout;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// The layout stays empty here, unlike Cocos2d-x, which also loads the game's native
		// library and adds its GL surface view to it.
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}
}
