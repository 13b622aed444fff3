/*
 * Runs SplashActivity as a launch would, idling the main looper for 2 s of fake time so its
 * delayed work finishes. The tests then check the folders and files it leaves, the run counter,
 * the intent it starts for TabDesignActivity, and the tab screen. The restart test calls start
 * three times within one test, so the counter and the copy-on-version-change check see what
 * earlier runs left. The remaining tests build TabDesignActivity directly after
 * TestStorage.prepare and check its vibration and network-gated ad update.
 */
package com.quatetia.baby;

import static com.quatetia.baby.util.TestStorage.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.quatetia.baby.recommended.NewReObjectList;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.TestStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The start: splash work, the hand-over to the tab screen, and the tab screen itself. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The splash built last, kept so a test can read the intent it started.
	 */
	private SplashActivity splash;

	private void start() {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash's delayed work must finish within these 2 s of fake time for the checks that
		// follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void splashPreparesStorageAndOpensFiveTabs() {
		start();

		// The first launch in a test counts as run 1.
		assertEquals(1, RingtoneApp.getAppRunNum());
		for (String folder : new String[] { "ring_local", "ring_record", "ring_cut", "ring_down", "ring_info" })
			assertTrue(folder, new File(RingUtil.getSubFolder(), folder).isDirectory());
		for (String asset : new String[] { "Lullaby.mp3", "Rattle.mp3", "serverInfo.txt", "RingInfo.zip", "base.zip" })
			assertTrue(asset, new File(RingtoneApp.getLocalPath(), asset).isFile());
		assertTrue(new File(RingtoneApp.getRingInfoCfgPath()).length() > 0);
		// base.zip is unpacked under saveDirPath, and the saved snooker object holds exactly one
		// ad item.
		assertTrue(new File(NewReObjectList.saveDirPath, "base/snooker/index1.html").isFile());
		assertTrue(new File(NewReObjectList.saveDirPath, "snooker").isFile());
		assertEquals(1, NewReObjectList.getShareObject().getNewReObject("snooker").adItemList.size());

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabDesignActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself after starting the tab screen.
		assertTrue(splash.isFinishing());
		TabDesignActivity tabs = Robolectric.buildActivity(TabDesignActivity.class, next).setup().get();
		// The tab screen must register tags TAB1 to TAB5.
		for (int i = 1; i <= 5; i++)
			assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag("TAB" + i));
	}

	@Test
	public void restartKeepsCopiesUntilTheVersionNameChanges() throws Exception {
		start();
		File lullaby = new File(RingtoneApp.getLocalPath(), "Lullaby.mp3");
		File index = new File(RingtoneApp.getRingInfoCfgPath());
		// Overwrites both files with the 7 bytes of "changed", so the later checks can tell
		// whether a restart copied them again.
		Files.write(lullaby.toPath(), "changed".getBytes());
		Files.write(index.toPath(), "changed".getBytes());

		start();
		assertEquals(2, RingtoneApp.getAppRunNum());
		// With the version name unchanged, the second start leaves the edited copy at 7 bytes.
		assertEquals(7, lullaby.length());

		// Saving pkgVersion "0.9" into the ring_info data makes the next start see a different
		// version name, so the asset is copied again and matches its source.
		RingClassDataSet.getShareObject().pkgVersion = "0.9";
		RingClassDataSet.SaveObjectData(RingClassDataSet.getShareObject(), "ring_info");
		start();
		assertEquals(3, RingtoneApp.getAppRunNum());
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/Lullaby.mp3").toPath()),
				Files.readAllBytes(lullaby.toPath()));
		// The index file keeps its 7 edited bytes even after a version change.
		assertEquals(7, index.length());
	}

	@Test
	public void backKeyDoesNotCloseTheSplash() {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// onKeyDown returns true for back, so the key is consumed and the splash does not finish.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());
	}

	@Test
	public void everyTabChangeVibrates() throws Exception {
		TestStorage.prepare();
		TabDesignActivity tabs = Robolectric.buildActivity(TabDesignActivity.class).setup().get();
		// Moving from the default tab to tab 3 is a tab change, so it must trigger the vibration.
		tabs.getTabHost().setCurrentTab(3);
		// The vibrator is a private static field, so it is read by reflection with get(null).
		Field field = RingtoneApp.class.getDeclaredField("vibrator");
		field.setAccessible(true);
		assertArrayEquals(new long[] { 150, 18 }, shadowOf((Vibrator) field.get(null)).getPattern());
	}

	@Test
	public void adUpdateRunsOnlyWithANetwork() throws Exception {
		TestStorage.prepare();
		TestStorage.useServer(TestStorage.SERVER);
		File fetched = new File(NewReObjectList.saveDirPath, "base/snooker/icon.png");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connected network can be restored for the second half of the test.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(TabDesignActivity.class).setup();
		// A real 1 s sleep gives any background fetch time to run; with no network, the icon must
		// still be missing afterwards.
		Thread.sleep(1000);
		assertFalse(fetched.exists());

		shadowOf(cm).setActiveNetworkInfo(connected);
		Robolectric.buildActivity(TabDesignActivity.class).setup();
		// With the network restored, a new tab screen must fetch the icon from the test server.
		waitFor(() -> fetched.length() > 0);
	}
}
