/*
 * Drives the More tab, whose WebView shows a page from the ad folder under
 * NewReObjectList.saveDirPath. It checks the page's JavaScript bridge, which URLs stay in the view
 * and which go out as VIEW intents, the random ad fallback and a missing page. setUp resets
 * storage, runs InitADInfo and then derives page from saveDirPath, so each test starts with the
 * bundled page in place. open() returns the WebView and passes the activity out through a
 * one-element array.
 */
package com.quatetia.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetia.baby.recommended.NewReObject;
import com.quatetia.baby.recommended.NewReObjectList;
import com.quatetia.baby.util.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The More tab: the bundled recommendations page, its buttons and its links. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Absolute path of the page the activity loads; it is also read to find the bridge calls, or
	 * deleted for the blank-view case.
	 */
	private String page;

	@Before
	public void setUp() {
		TestStorage.prepare();
		// InitADInfo runs before page is built from saveDirPath.
		NewReObjectList.InitADInfo();
		page = NewReObjectList.saveDirPath + "base/snooker/index1.html";
	}

	/**
	 * The activity goes out through holder[0] because the method already returns the WebView.
	 */
	private WebView open(AppMoreActivity[] holder) {
		holder[0] = Robolectric.buildActivity(AppMoreActivity.class).setup().get();
		return (WebView) holder[0].findViewById(R.id.showWV);
	}

	@Test
	public void pageButtonsStartAGameOrOfferItsMarketPageAndClose() throws Exception {
		AppMoreActivity[] more = new AppMoreActivity[1];
		WebView web = open(more);
		assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
		AppMoreActivity.WebAppInterface android = (AppMoreActivity.WebAppInterface) shadowOf(web)
				.getJavascriptInterface("Android");
		// Each call the page makes reaches a method the WebView exposes (API 17+).
		Matcher call = Pattern.compile("Android\\.(\\w+)\\(").matcher(new String(Files.readAllBytes(new File(page).toPath())));
		// Counts the page's bridge calls; exactly two are expected.
		int calls = 0;
		for (; call.find(); calls++) {
			boolean exposed = false;
			// A call passes only if some public method of that name carries @JavascriptInterface.
			for (Method method : android.getClass().getMethods())
				exposed |= method.getName().equals(call.group(1)) && method.isAnnotationPresent(JavascriptInterface.class);
			assertTrue(call.group(1), exposed);
		}
		assertEquals(2, calls);

		// This package has no launcher entry, so the click raises a dialog whose positive button
		// opens the market details page.
		android.JSOnClick("com.example.snooker");
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(more[0].getString(R.string.txt_info_note), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.snooker",
				shadowOf(more[0]).getNextStartedActivity().getDataString());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.example.game");
		ResolveInfo game = new ResolveInfo();
		game.activityInfo = new ActivityInfo();
		game.activityInfo.packageName = "com.example.game";
		game.activityInfo.name = "com.example.game.Main";
		// A launcher activity registered for this package makes JSOnClick start the game itself
		// rather than offer it.
		shadowOf(more[0].getPackageManager()).addResolveInfoForIntent(launcher, game);
		android.JSOnClick("com.example.game");
		assertEquals("com.example.game", shadowOf(more[0]).getNextStartedActivity().getComponent().getPackageName());

		// JSOnClose finishes the activity.
		android.JSOnClose();
		assertTrue(more[0].isFinishing());
	}

	@Test
	public void onlyFilePagesInsideBaseLoadInTheView() {
		AppMoreActivity[] more = new AppMoreActivity[1];
		WebView web = open(more);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String inside = "file://" + NewReObjectList.saveDirPath + "base/snooker/other.html";
		// A page inside base is loaded in the view itself, and the call still returns true.
		assertTrue(client.shouldOverrideUrlLoading(web, inside));
		assertEquals(inside, shadowOf(web).getLastLoadedUrl());

		// Three URLs that must leave the view: one climbing out of base with "..", one in a
		// sibling folder whose name starts with "base", and a remote page.
		String[] outside = { "file://" + NewReObjectList.saveDirPath + "base/../ring_info/x.html",
				"file://" + NewReObjectList.saveDirPath + "base2/x.html", "https://example.com/game" };
		for (String url : outside) {
			assertTrue(client.shouldOverrideUrlLoading(web, url));
			// The view keeps the inside page while each outside URL is handed to an ACTION_VIEW
			// intent.
			assertEquals(inside, shadowOf(web).getLastLoadedUrl());
			Intent view = shadowOf(more[0]).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
	}

	@Test
	public void randomAdWithEveryNameExcludedFallsBackToTheExcludedOne() {
		NewReObjectList ads = NewReObjectList.getShareObject();
		NewReObject snooker = ads.getNewReObject("snooker");
		// The same object is stored under a second name, so every entry is that object.
		ads.AddObjectData(snooker, "snooker_hd");
		// Excluding "snooker" leaves no other object, and the pick must still return it rather
		// than nothing.
		assertSame(snooker, ads.getRandomReObject("snooker"));
	}

	@Test
	public void missingPageLeavesTheViewBlank() {
		// With the page gone the activity loads no URL at all.
		new File(page).delete();
		WebView web = open(new AppMoreActivity[1]);
		assertNull(shadowOf(web).getLastLoadedUrl());
	}
}
