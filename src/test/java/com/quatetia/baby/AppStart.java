package com.quatetia.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's start of the app (README's start command): launcher, splash, tab screen, then each
 * tab's activity from its tab spec, each saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
	@Test
	public void start() throws Exception {
		// Robolectric's MediaPlayer decodes nothing: the host gives every source a length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// setup() runs create, start and resume.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		save(splash, "0-splash");
		// Two seconds must cover the splash's delay before it starts the tab screen, or next is
		// null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		TabDesignActivity tabs = Robolectric.buildActivity(TabDesignActivity.class, next).setup().get();
		TabHost host = tabs.getTabHost();
		View first = null;
		for (int i = 1; i <= 5; i++) {
			// The tags TAB1 to TAB5 must match those TabDesignActivity gives its specs.
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag("TAB" + i);
			// Robolectric's TabHost keeps the specs only: the host puts each indicator in the bar.
			View indicator = shadowOf(spec).getIndicatorAsView();
			// A view can have only one parent; addView throws if the indicator is still attached.
			if (indicator.getParent() != null)
				((ViewGroup) indicator.getParent()).removeView(indicator);
			// Width 0 with weight 1 splits the bar evenly among the five indicators.
			host.getTabWidget().addView(indicator,
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Intent content = shadowOf(spec).getContentAsIntent();
			Activity tab = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName())
					.asSubclass(Activity.class), content).setup().get();
			// Three seconds lets each tab's background loading finish before the screenshot.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			save(tab, "tab" + i + "-" + tab.getClass().getSimpleName());
			// The first tab's content view is kept for the combined screenshot below.
			if (i == 1)
				first = ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
		}
		// The first tab's screen shown inside the tab screen, as TabHost embeds it.
		((ViewGroup) first.getParent()).removeView(first);
		((ViewGroup) ((ViewGroup) host.getTabWidget().getParent()).getChildAt(0)).addView(first);
		host.getTabWidget().setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		save(tabs, "1-tabs");
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
