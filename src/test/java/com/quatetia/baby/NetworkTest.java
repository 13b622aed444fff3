/*
 * Runs network jobs against the local content server at TestStorage.SERVER and against an address
 * nobody answers on. It covers server probing and ranking, the category and ring lists with their
 * caches, downloads, streaming and the ad update. Most tests call TestStorage.useServer before
 * building an activity, so requests go to that base URL, then use waitFor to poll for results of
 * background work. Category caches are keyed by the MD5 of SERVER plus "index1.xml", and ring
 * caches by the MD5 of the category-relative path. Both are written and read through
 * RingClassDataSet.
 */
package com.quatetia.baby;

import static com.quatetia.baby.util.TestStorage.SERVER;
import static com.quatetia.baby.util.TestStorage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetia.baby.asynctask.ServerInfoAsyncTask;
import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.recommended.NewReObject;
import com.quatetia.baby.recommended.NewReObjectList;
import com.quatetia.baby.util.MD5Util;
import com.quatetia.baby.util.RingClass;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingClassList;
import com.quatetia.baby.util.RingInfo;
import com.quatetia.baby.util.RingInfoList;
import com.quatetia.baby.util.ServerInfo;
import com.quatetia.baby.util.ServerInfoList;
import com.quatetia.baby.util.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Network jobs against the content-server stand-in (stubs/server/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * A loopback URL on port 1, used as a server that cannot be reached.
	 */
	private static final String DOWN_SERVER = "http://127.0.0.1:1/ring4/";

	@Before
	public void setUp() {
		TestStorage.prepare();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void serverProbeTimesListedServersAndTheirOwnList() throws Exception {
		// Runs the probe and blocks up to 60 s for it to finish.
		new ServerInfoAsyncTask().execute().get(60, TimeUnit.SECONDS);

		ServerInfoList list = RingClassDataSet.getServerInfoList("serverInfo.txt");
		assertEquals(2, list.infoList.size());
		ServerInfo fastest = list.infoList.get(0);
		for (ServerInfo info : list.infoList) {
			// Every probed ttl must lie in [0, 13000); the loop also finds the entry with the
			// lowest one.
			assertTrue(info.serverUrl, info.ttl >= 0 && info.ttl < 13000);
			if (info.ttl < fastest.ttl)
				fastest = info;
		}
		assertEquals("http://localhost:8080/ring4/", list.infoList.get(1).serverUrl);
		// getFirstServer must name the server with the lowest ttl.
		assertEquals(fastest.serverUrl, ServerInfoList.getFirstServer());
	}

	@Test
	public void serverThatIsDownRanksBehind() throws Exception {
		ServerInfoList list = new ServerInfoList("serverInfo.txt");
		list.addServerInfo(new ServerInfo(DOWN_SERVER));
		list.addServerInfo(new ServerInfo(SERVER));
		// A stored list with the unreachable server first, then the working one, for the probe to
		// rank.
		RingClassDataSet.AddObjectData(list, "serverInfo.txt");

		new ServerInfoAsyncTask().execute().get(60, TimeUnit.SECONDS);

		// The unreachable server's ttl is 13000, the bound the previous test keeps reachable
		// servers below, and it is not picked as first.
		assertEquals(13000, list.infoList.get(0).ttl);
		assertNotEquals(DOWN_SERVER, ServerInfoList.getFirstServer());
	}

	@Test
	public void categoriesAreListedWithIconsAndCached() throws Exception {
		TestStorage.useServer(SERVER);
		NetworkActivity activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lvNetRingList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// With a null convertView, getView builds row 1 fresh rather than reading a laid-out
		// child.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Baby Laugh", text(row, R.id.txt_ringname));
		assertEquals("3", text(row, R.id.txt_ringnumber));
		final File icon = new File(RingClassDataSet.saveDirPath, "Baby_Laugh.png");
		// The icon is saved under saveDirPath with the category's underscored name plus .png, and
		// is polled until it has bytes.
		waitFor(() -> icon.length() > 0);

		String key = MD5Util.getStringMd5(SERVER + "index1.xml");
		// prepare runs again before the cache is read, and both categories must still be found
		// under the key.
		TestStorage.prepare();
		RingClassList cached = RingClassDataSet.getRingClassList(key);
		assertEquals("Lullabies", cached.ringInfoList.get(0).ringClassName);
		assertEquals(2, cached.ringInfoList.size());
	}

	@Test
	public void staleCategoryCacheIsRefreshedFromTheIndex() throws Exception {
		TestStorage.useServer(SERVER);
		final String key = MD5Util.getStringMd5(SERVER + "index1.xml");
		RingClassList stale = new RingClassList(key);
		RingClass old = new RingClass();
		old.ringClassName = "Old";
		stale.ringInfoList.add(old);
		// A one-entry "Old" cache under the same key the activity will read.
		RingClassDataSet.AddObjectData(stale, key);

		NetworkActivity activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lvNetRingList);
		// The stale entry is shown first; the cache is then refreshed to two classes and no longer
		// reports isUpdate.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		waitFor(() -> RingClassDataSet.getRingClassList(key).ringInfoList.size() == 2);
		assertTrue(!RingClassDataSet.getRingClassList(key).isUpdate());
	}

	@Test
	public void noNetworkShowsTheEmptyViewAndRetryLoads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is kept so the retry step can restore it.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		// With no active network the activity toasts and shows the empty frame instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		TestStorage.useServer(SERVER);
		NetworkActivity activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
		assertEquals(activity.getString(R.string.txt_network_status_info), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empyt_frame).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(connected);
		// After restoring the network, the retry button loads both categories.
		activity.findViewById(R.id.btn_try).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.lvNetRingList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	@Test
	public void serverDownShowsTheErrorAndTheEmptyView() throws Exception {
		// An unreachable server gives the netrequesterror toast and the empty frame.
		TestStorage.useServer(DOWN_SERVER);
		final NetworkActivity activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
		waitFor(() -> activity.getString(R.string.netrequesterror).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empyt_frame).getVisibility());
	}

	@Test
	public void indexWithoutAMatchShowsTheErrorAndTheEmptyView() throws Exception {
		// A ring index read as a category index: the page is there, its lines don't match.
		TestStorage.useServer(SERVER + "Lullabies/");
		final NetworkActivity activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
		waitFor(() -> activity.getString(R.string.netrequesterror).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empyt_frame).getVisibility());
	}

	private ListView openCategory(String name) throws Exception {
		TestStorage.useServer(SERVER);
		// The category name travels in the RingClassBaseNameMarker extra; the wait needs three
		// rings and at least one laid-out row.
		Intent intent = new Intent().putExtra("RingClassBaseNameMarker", name);
		MyNetworkActivity activity = Robolectric.buildActivity(MyNetworkActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() > 0);
		return list;
	}

	@Test
	public void categoryRingsAreListed() throws Exception {
		ListView list = openCategory("Lullabies");
		View row = list.getChildAt(1);
		assertEquals("Brahms", text(row, R.id.tv_ringname));
		// Worked values: a 3-second ring of 12KB is shown as "00:03  12KB".
		assertEquals("00:03  12KB", text(row, R.id.tv_ringtime));
	}

	@Test
	public void toolButtonDownloadsTheRing() throws Exception {
		final ListView list = openCategory("Baby_Laugh");
		final View row = list.getChildAt(0);
		row.findViewById(R.id.btn_tool).performClick();
		final File ring = new File(RingtoneApp.getDownPath(), "Giggle.mp3");
		// The download is done when the progress bar is gone and the file under getDownPath has
		// bytes.
		waitFor(() -> row.findViewById(R.id.pbOnline).getVisibility() == View.GONE && ring.length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getContext().getString(R.string.download_finish)));
		// The saved file must match the served file byte for byte.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(ring.toPath()),
				Files.readAllBytes(new File("stubs/www/ring4/Baby_Laugh/Giggle.mp3").toPath())));
		// After a download the tool button's background switches to the set drawable.
		assertEquals(R.drawable.xml_btn_set,
				shadowOf(row.findViewById(R.id.btn_tool).getBackground()).getCreatedFromResId());
	}

	@Test
	public void failedDownloadShowsTheErrorAndLeavesNoFile() throws Exception {
		final ListView list = openCategory("Baby_Laugh");
		RingInfo ring = (RingInfo) list.getAdapter().getItem(0);
		// Pointing the adapter's item at a missing file makes the download fail.
		ring.ringUrl = SERVER + "Baby_Laugh/Missing.mp3";
		list.getChildAt(0).findViewById(R.id.btn_tool).performClick();
		waitFor(() -> list.getContext().getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!new File(ring.strDir).exists());
		// A freshly built row must still show the download drawable.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.xml_btn_download,
				shadowOf(row.findViewById(R.id.btn_tool).getBackground()).getCreatedFromResId());
	}

	/**
	 * A server that sends the whole file for a range, one that sends less than a range, and one
	 * that sends an empty file: each download ends with one error and leaves no file.
	 */
	@Test
	public void downloadThatCannotBeWholeEndsWithOneErrorAndNoFile() throws Exception {
		final byte[] body = Files.readAllBytes(new File("stubs/www/ring4/Baby_Laugh/Giggle.mp3").toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String range = exchange.getRequestHeaders().getFirst("Range");
			// empty.mp3 is served with no bytes at all.
			byte[] out = path.endsWith("/empty.mp3") ? new byte[0] : body;
			int code = 200;
			// short.mp3 answers a Range with half of it: "bytes=0-99" gives (99 - 0 + 1) / 2 = 50
			// bytes from offset 0, with 206.
			if (range != null && path.endsWith("/short.mp3")) {
				String[] ends = range.substring("bytes=".length()).split("-");
				int from = Integer.parseInt(ends[0]);
				out = Arrays.copyOfRange(body, from, from + (Integer.parseInt(ends[1]) - from + 1) / 2);
				code = 206;
			}
			// For HttpServer, a length of -1 means no response body, which is used for the empty
			// file.
			exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		try {
			final ListView list = openCategory("Baby_Laugh");
			RingInfo ring = (RingInfo) list.getAdapter().getItem(0);
			for (String name : new String[] { "whole.mp3", "short.mp3", "empty.mp3" }) {
				// Toasts are reset so the count applies to one file at a time.
				ShadowToast.reset();
				ring.ringUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
				list.getChildAt(0).findViewById(R.id.btn_tool).performClick();
				waitFor(() -> ShadowToast.shownToastCount() > 0);
				assertEquals(name, list.getContext().getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
				// Waiting 600 ms of real time and 600 ms of looper time lets any second error
				// toast appear, yet the count must stay at 1.
				Thread.sleep(600);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
				assertEquals(name, 1, ShadowToast.shownToastCount());
				// Neither the ring's path nor that path with the ".MyDraw_Ringtones" suffix may be
				// left behind.
				assertTrue(name, !new File(ring.strDir).exists() && !new File(ring.strDir + ".MyDraw_Ringtones").exists());
			}
		} finally {
			// The server is stopped even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void staleRingListIsRefreshedFromTheCategoryIndex() throws Exception {
		// Ring caches are keyed by the category-relative path, not by the full server URL.
		final String key = MD5Util.getStringMd5("Lullabies/index1.xml");
		RingInfoList stale = new RingInfoList(key);
		RingInfo old = new RingInfo();
		old.strTitle = "Old.mp3";
		stale.ringInfoList.add(old);
		RingClassDataSet.AddObjectData(stale, key);

		TestStorage.useServer(SERVER);
		Intent intent = new Intent().putExtra("RingClassBaseNameMarker", "Lullabies");
		MyNetworkActivity activity = Robolectric.buildActivity(MyNetworkActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The single stale entry is shown first, then the cache is refreshed from the index to
		// three rings.
		waitFor(() -> RingClassDataSet.getRingInfoList(key).ringInfoList.size() == 3);
		assertEquals("Brahms.mp3", RingClassDataSet.getRingInfoList(key).ringInfoList.get(1).strTitle);
		assertTrue(!RingClassDataSet.getRingInfoList(key).isUpdate());
	}

	/**
	 * NATIVE graphics decode real pixels, so sameAs compares the actual image.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void categoryRowsShowTheirDownloadedIcons() throws Exception {
		TestStorage.useServer(SERVER);
		NetworkActivity activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lvNetRingList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		final File icon = new File(RingClassDataSet.saveDirPath, "Lullabies.png");
		// The wait lasts until the icon has the served file's full length, so the bitmap is not
		// decoded from a partial file.
		waitFor(() -> icon.length() == new File("stubs/www/ring4/Lullabies.png").length());

		ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.iv_ringclass);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(icon.getPath())));
	}

	@Test
	public void tappingARingStreamsItBehindTheLoadingOverlay() throws Exception {
		// Every source reports 2000 ms for this test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		final ListView list = openCategory("Lullabies");
		final View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		// The loading overlay is shown right after the tap and hidden once the player reaches
		// state 1.
		assertEquals(View.VISIBLE, row.findViewById(R.id.onlineplay_layout).getVisibility());
		waitFor(() -> RingPlayer.getShareRingPlayer().state() == 1
				&& row.findViewById(R.id.onlineplay_layout).getVisibility() == View.GONE);
		// The stream URL is held as a File, which collapses "//" to "/", so the replace restores
		// it before the compare.
		assertEquals(SERVER + "Lullabies/Twinkle.mp3", RingPlayer.getShareRingPlayer().sampleFile().getPath()
				.replace("http:/", "http://"));
	}

	@Test
	public void adUpdateAppliesAChangedConfigAndSkipsAnUnchangedOne() throws Exception {
		TestStorage.useServer(SERVER);
		NewReObjectList.InitADInfo();
		// The update fetches the config, icon and page into base/snooker.
		NewReObjectList.startUpdate();
		String folder = NewReObjectList.saveDirPath + "base/snooker/";
		assertTrue(new File(folder, "icon.png").length() > 0);
		assertTrue(new String(Files.readAllBytes(new File(folder, "index1.html").toPath())).contains("(updated)"));
		NewReObject ad = NewReObjectList.getShareObject().getNewReObject("snooker");
		assertEquals("Snooker Pro", ad.adItemList.get(0).get("name"));
		// The stored hash is the config's, so the next update tells a change from none.
		assertEquals(MD5Util.getMd5(Files.readAllBytes(new File(folder, "snooker").toPath())), ad.adMd5);

		new File(folder, "icon.png").delete();
		NewReObjectList.getShareObject().last_update_date = "2013-11-11 11:11:11";
		// With an unchanged config the second update skips the download, so the deleted icon stays
		// absent.
		NewReObjectList.startUpdate();
		assertTrue(!new File(folder, "icon.png").exists());
	}
}
