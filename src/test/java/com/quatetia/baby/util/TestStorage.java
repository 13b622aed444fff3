package com.quatetia.baby.util;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatetia.baby.RingtoneApp;
import com.quatetia.baby.recommended.NewReObjectList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: the app folders as SplashActivity prepares them, and waiting on the app's threads. */
public class TestStorage {
	public static final String SERVER = "http://127.0.0.1:8080/ring4/";

	/** SplashActivity's folder set-up, with the in-memory caches of an earlier test dropped. */
	public static void prepare() {
		// Cached objects are cleared so data from an earlier test is not reused.
		RingClassDataSet.dataObjectList.clear();
		RingUtil.setSubFolder(RingtoneApp.getInstance().getPackageName());
		RingtoneApp.initRingtoneFolder();
		RingClassDataSet.initFolder(RingUtil.getSubFolder() + "/");
		NewReObjectList.initFolder(RingUtil.getSubFolder() + "/");
	}

	/** Points the app at one content server. */
	public static void useServer(String url) {
		ServerInfoList list = new ServerInfoList("serverInfo.txt");
		list.setServerInfo(url, 1);
		RingClassDataSet.AddObjectData(list, "serverInfo.txt");
	}

	/** Runs the main looper until the condition holds, for at most 15 s of real time. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds give at most 30 s of looper time and 15 s of real sleep.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			// idleFor runs only the main looper; the sleep lets the app's background threads make
			// progress.
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}
}
