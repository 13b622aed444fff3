/*
 * Checks that back from a tab opens the exit screen, and how the exit screen uses the ExitPrefName
 * counters. On the first visit it loads an interstitial whose failure ends the process. A later
 * visit more than a day after the stored run time asks once for a rating, which opens the store
 * and then finishes the screen.
 */
package com.quatetia.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quatetia.baby.util.PreferenceUtil;
import com.quatetia.baby.util.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** Back from a tab, and the exit screen's rating prompt and interstitial. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	private static final String PREFS = "ExitPrefName";
	/**
	 * One day in milliseconds, 86,400,000, used to back-date the stored run time.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Context app;

	@Before
	public void setUp() {
		TestStorage.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	/** Creates the exit screen without running the main looper, so the interstitial's failure is not yet reported. */
	private ExitActivity create() {
		ActivityController<ExitActivity> controller = Robolectric.buildActivity(ExitActivity.class);
		return controller.create().get();
	}

	@Test
	public void backFromATabOpensTheExitScreen() {
		Activity tab = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		tab.onBackPressed();
		assertEquals(ExitActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tab.isFinishing());
	}

	@Test
	public void firstVisitLoadsTheInterstitialWhoseFailureEndsTheApp() {
		ExitActivity exit = create();
		// Creating the screen raises the visit counter from nothing to 1 and shows no rating
		// prompt.
		assertEquals(1, PreferenceUtil.getInt(app, PREFS, "AppNumKey"));
		assertNull(ShadowDialog.getLatestDialog());
		SecurityManager previous = System.getSecurityManager();
		// Allows every permission, including the one needed to restore the previous manager below,
		// but turns System.exit into a SecurityException so the test JVM keeps running and the
		// exit status can be read.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Idling runs the interstitial's pending failure, which must call System.exit(0).
			shadowOf(Looper.getMainLooper()).idle();
			fail("the failed interstitial did not end the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(exit.isFinishing());
	}

	@Test
	public void laterVisitAfterADayAsksOnceForARating() {
		PreferenceUtil.putInt(app, PREFS, "AppNumKey", 1);
		// The run time is stored as a decimal string of milliseconds; setting it two days back
		// makes this a later visit past the one-day mark.
		PreferenceUtil.putString(app, PREFS, "AppRunTimeKey", "" + (System.currentTimeMillis() - 2 * DAY));
		ExitActivity exit = create();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(exit.getString(R.string.txt_rate), shadowOf(ask).getMessage().toString());
		// The asked flag is set as soon as the prompt shows, so later visits don't ask again.
		assertTrue(PreferenceUtil.getBoolean(app, PREFS, "AppraiseKey"));
		// In this dialog the negative button is the one that rates, opening the store page for the
		// app's package.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(exit).getNextStartedActivity();
		assertEquals("market://details?id=com.quatetia.baby", market.getDataString());
		assertTrue(exit.isFinishing());
	}

	@Test
	public void rateWithNoAppStoreStillExits() {
		PreferenceUtil.putInt(app, PREFS, "AppNumKey", 1);
		PreferenceUtil.putString(app, PREFS, "AppRunTimeKey", "" + (System.currentTimeMillis() - 2 * DAY));
		ExitActivity exit = create();
		// With checkActivities on, starting an intent that no activity resolves throws, as on a
		// device without a store; the screen must still finish.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exit.isFinishing());
	}

	@Test
	public void noRatingWithinADayOrOnceAsked() {
		PreferenceUtil.putInt(app, PREFS, "AppNumKey", 1);
		// Half a day back: too soon for the prompt.
		PreferenceUtil.putString(app, PREFS, "AppRunTimeKey", "" + (System.currentTimeMillis() - DAY / 2));
		create();
		assertNull(ShadowDialog.getLatestDialog());

		PreferenceUtil.putString(app, PREFS, "AppRunTimeKey", "" + (System.currentTimeMillis() - 2 * DAY));
		// Past a day but already asked: still no prompt.
		PreferenceUtil.putBoolean(app, PREFS, "AppraiseKey", true);
		ExitActivity exit = create();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(exit.isFinishing());
		// The counter was preset to 1, and each create adds one: 2, then 3.
		assertEquals(3, PreferenceUtil.getInt(app, PREFS, "AppNumKey"));
	}
}
