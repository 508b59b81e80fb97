/*
 * Launches WelcomeAct under different settings and locales and checks which start path runs:
 * splash, consent form or neither. It also checks that the game activity opens and the launcher
 * finishes. askConsent turns the consent step on with a given app id, and the de-rDE qualifier
 * sets the device locale to Germany for the consent tests.
 */
package com.weltaria.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.weltaria.ad.AdsContant;
import com.weltaria.game.AppActivity;
import com.weltaria.game.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActTest extends GameHost {

	private static WelcomeAct launch() {
		return Robolectric.buildActivity(WelcomeAct.class).setup().get();
	}

	private static void assertOpensGame(WelcomeAct welcome) {
		// Lets posted callbacks run before the started intent is checked.
		idle();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	private static void askConsent(String appId) {
		AdsContant.AppLocation = 1;
		AdsContant.ADMOB_APP_ID = appId;
	}

	@Test
	public void withoutSplashTheGameOpensAtTheProgressEnd() {
		AdsContant.NoSplash = 1;
		ActivityController<WelcomeAct> controller = Robolectric.buildActivity(WelcomeAct.class).create();
		// Only create has run, so nothing has opened the game yet.
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());
		controller.start().resume().visible();
		assertFalse(logged("splash"));
		assertOpensGame(controller.get());
	}

	@Test
	public void theSplashOpensTheGameWhenItCloses() {
		WelcomeAct welcome = launch();
		assertTrue(logged("splash shown and closed"));
		assertOpensGame(welcome);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void inTheEeaTheClosedConsentFormSavesItsFlagAndOpensTheGame() {
		askConsent("ca-app-pub-123~456");
		WelcomeAct welcome = launch();
		// The consent dialog is still waiting, so the game must not have opened.
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		// The positive button closes the form. The test then expects the saved launcher flag and a
		// status 2 log line.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(welcome.getSharedPreferences("gdpr", 0).getBoolean("luncher_act_shown", false));
		assertTrue(logged("consentStatus:2"));
		assertOpensGame(welcome);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void aConsentFormErrorStartsTheSplash() {
		askConsent("ca-app-pub-123~456");
		WelcomeAct welcome = launch();
		// Cancelling the dialog ends as a form error, which falls back to the splash.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(logged("splash shown and closed"));
		assertOpensGame(welcome);
	}

	@Test
	public void outsideTheEeaTheSplashStarts() {
		askConsent("ca-app-pub-123~456");
		WelcomeAct welcome = launch();
		// With the default locale, no consent dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(logged("splash shown and closed"));
		assertOpensGame(welcome);
	}

	@Test
	public void withoutSplashTheConsentStepOpensTheGameAtOnce() {
		askConsent("ca-app-pub-123~456");
		AdsContant.NoSplash = 1;
		WelcomeAct welcome = launch();
		assertFalse(logged("splash shown"));
		assertOpensGame(welcome);
	}

	@Test
	public void aFailedConsentRequestStartsTheSplash() {
		// no "~": the publisher id is empty and the consent service refuses it
		askConsent("ca-app-pub-123");
		WelcomeAct welcome = launch();
		assertTrue(logged("no publisher id"));
		assertTrue(logged("splash shown and closed"));
		assertOpensGame(welcome);
	}

	@Test
	public void withoutAnAppIdTheConsentStepStartsNothing() {
		askConsent("");
		WelcomeAct welcome = launch();
		// Three seconds is longer than the 2000 ms progress animation, so its end has passed and
		// the game still has not opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(welcome).peekNextStartedActivity());
	}
}
