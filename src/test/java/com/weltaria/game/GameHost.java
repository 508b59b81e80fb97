/*
 * Base class for the Robolectric tests. It snapshots every public AdsContant field before each
 * test and writes the values back afterwards, also stopping any local image server. It serves test
 * feed images over loopback HTTP and starts the app through WelcomeAct into AppActivity. It drives
 * the paused main looper with idle or idleUntil, and logged and logCount search the captured log.
 */
package com.weltaria.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.weltaria.ad.AdsContant;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.common.act.WelcomeAct;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part: serves feed images on 127.0.0.1, starts the app as Android does and runs its main
 * looper. The settings changed by a test are put back after it.
 */
public abstract class GameHost {
	/**
	 * AdsContant fields are static, so without this restore one test's settings would leak into
	 * the next test in the same process.
	 */
	private final Map<Field, Object> settings = new HashMap<Field, Object>();
	private HttpServer server;

	@Before
	public void saveSettings() throws Exception {
		for (Field field : AdsContant.class.getFields()) {
			settings.put(field, field.get(null));
		}
	}

	@After
	public void restoreSettings() throws Exception {
		for (Map.Entry<Field, Object> setting : settings.entrySet()) {
			setting.getKey().set(null, setting.getValue());
		}
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves the two drawables; returns three feed ads pointing at them, the third a copy of the first. */
	protected List<FeedAdsInfo> serveFeedAds() throws Exception {
		// Port 0 lets the system pick a free port; the actual port is read back to build the urls.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		List<FeedAdsInfo> ads = new ArrayList<FeedAdsInfo>();
		for (String image : new String[] { "logo_gdt.png", "guanggao.png" }) {
			// The path is relative to the working directory, so tests must run from the module
			// root.
			final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable", image));
			// Each handler sends the whole image with its exact length, then closes the exchange.
			server.createContext("/" + image, exchange -> {
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				exchange.close();
			});
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + image;
			HashMap<String, Object> content = new HashMap<String, Object>();
			content.put("title", "ad " + image);
			content.put("icon_url", url);
			content.put("img_url", url);
			// The first ad's company differs from the second's.
			content.put("company", ads.isEmpty() ? "GDT" : "other");
			ads.add(new FeedAdsInfo(ads.size(), content));
		}
		// Copies the first ad's map at index 2: the content is equal, so duplicate removal drops
		// this ad.
		ads.add(new FeedAdsInfo(2, new HashMap<String, Object>(ads.get(0).getContent())));
		// Started only after all contexts are registered.
		server.start();
		return ads;
	}

	/** Launches WelcomeAct and follows it to the game's activity. */
	protected static ActivityController<AppActivity> startGame() {
		WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		// Waits until WelcomeAct has started its next activity, then launches AppActivity with
		// that same intent.
		idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		return Robolectric.buildActivity(AppActivity.class, next).setup();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected interface Condition {
		boolean met();
	}

	/** Runs the main looper until the condition holds, five seconds at most. */
	protected static boolean idleUntil(Condition condition) {
		// Wall-clock limit of 5 seconds: a condition that never holds returns false after about
		// that long.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (condition.met()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Advancing the looper clock by 50 ms lets delayed posts run. The 20 ms sleep gives
			// background threads, such as the image downloads, real time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	protected static boolean logged(String text) {
		return logCount(text) > 0;
	}

	protected static int logCount(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Substring match over every captured entry, so each line containing the text counts
			// once.
			if (item.msg.contains(text)) {
				count++;
			}
		}
		return count;
	}
}
