package com.quatetia.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quatetia.baby.util.RingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashPreparesStorageAndOpensFiveTabs() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(1, RingtoneApp.getAppRunNum());
		for (String folder : new String[] { "ring_local", "ring_record", "ring_cut", "ring_down", "ring_info" })
			assertTrue(folder, new File(RingUtil.getSubFolder(), folder).isDirectory());
		for (String asset : new String[] { "Lullaby.mp3", "Rattle.mp3", "serverInfo.txt", "RingInfo.zip", "base.zip" })
			assertTrue(asset, new File(RingtoneApp.getLocalPath(), asset).isFile());

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabDesignActivity.class.getName(), next.getComponent().getClassName());
		TabDesignActivity tabs = Robolectric.buildActivity(TabDesignActivity.class, next).setup().get();
		for (int i = 1; i <= 5; i++)
			assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag("TAB" + i));
	}
}
