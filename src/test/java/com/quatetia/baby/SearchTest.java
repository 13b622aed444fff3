/*
 * Tests SearchActivity and RingDictProvider against the ring index unpacked from the bundled zip,
 * with the server list set to TestStorage.SERVER for streaming and downloads. The search helper
 * builds the activity from an ACTION_SEARCH intent. It then keeps running the main looper until
 * the list holds the expected count and the result layout shows, because results arrive from the
 * app's own threads. The provider test goes through the ContentResolver directly and checks its
 * three query forms: words, one id and suggestions.
 */
package com.quatetia.baby;

import static com.quatetia.baby.util.TestStorage.SERVER;
import static com.quatetia.baby.util.TestStorage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.search.RingDictProvider;
import com.quatetia.baby.util.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Search on the bundled ring index, with rings played and downloaded from the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Kept as a field so a test can drive the activity's lifecycle after the search has run.
	 */
	private ActivityController<SearchActivity> controller;
	private SearchActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		TestStorage.prepare();
		// Runs after prepare, which sets up the app folders the index is unpacked into.
		RingtoneApp.unZipRingInfo();
		// Points the app at the test server for the tests that stream or download a ring.
		TestStorage.useServer(SERVER);
	}

	/**
	 * Each call builds a fresh activity. If the count never reaches expected, or the results never
	 * show, waitFor fails the test after its time limit.
	 */
	private void search(String words, int expected) throws Exception {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, words);
		controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected
				&& activity.findViewById(R.id.resultLayout).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void wordsListEveryRingWhoseNameHoldsThemIgnoringCase() throws Exception {
		// The upper-case words must match names holding them in any case, such as Coo, for a total
		// of 2 rings.
		search("OO", 2);
		assertEquals("2 rings found for \"OO\"", text(R.id.text));
		// With results present, the empty view stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.empyt_frame).getVisibility());
	}

	@Test
	public void noMatchShowsTheEmptyViewAndNoResultsLine() throws Exception {
		search("zebra", 0);
		assertEquals("No rings found for \"zebra\"", text(R.id.text));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empyt_frame).getVisibility());
	}

	@Test
	public void pickedSuggestionListsThatRingAlone() throws Exception {
		// An ACTION_VIEW intent carrying the provider URI plus a row id is what picking a
		// suggestion sends; the screen must list ring 5 alone.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(RingDictProvider.CONTENT_URI, "5"));
		activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_list);
		// Also waits for one child row, so the list has been laid out before the search box text
		// is read.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("Coo", text(R.id.search_edit));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.resultLayout).getVisibility());
	}

	@Test
	public void resultIsDownloadedWithProgress() throws Exception {
		search("peek", 1);
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		// The tool button in a row starts the download, and the row's progress bar shows at once,
		// before any looper run.
		row.findViewById(R.id.btn_tool).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.pbOnline).getVisibility());
		File ring = new File(RingtoneApp.getDownPath(), "Peekaboo.mp3");
		// The download counts as done only when the progress bar hides again and the saved file
		// has the served file's 11960 bytes.
		waitFor(() -> row.findViewById(R.id.pbOnline).getVisibility() == View.GONE && ring.length() == 11960);
	}

	/** The screen is left and shown again before the tap; the loading overlay hides once the stream plays. */
	@Test
	public void resultIsStreamedAfterTheScreenComesBack() throws Exception {
		// Every stream reports 2000 ms with no preparation delay, so the player can reach state 1
		// while the test waits.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The shared player outlives activities, so a listener set by an earlier test's screen is
		// cleared first.
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
		search("hush", 1);
		// A full pause, stop, restart, start and resume cycle before the tap checks that the
		// screen still handles taps after coming back.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		// The loading overlay shows as soon as the row is tapped and must hide once the player
		// reaches state 1.
		assertEquals(View.VISIBLE, row.findViewById(R.id.onlineplay_layout).getVisibility());
		waitFor(() -> RingPlayer.getShareRingPlayer().state() == 1
				&& row.findViewById(R.id.onlineplay_layout).getVisibility() == View.GONE);
		// The streamed path ends in the SERVER base folder ring4, then the ring's category
		// Lullabies, then the file name Hush.mp3.
		assertTrue(RingPlayer.getShareRingPlayer().sampleFile().getPath().endsWith("ring4/Lullabies/Hush.mp3"));
	}

	@Test
	public void clearEmptiesTheResults() throws Exception {
		search("giggle", 1);
		// Clear must empty the adapter, hide the results and show the empty view.
		activity.findViewById(R.id.btn_clear).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.resultLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empyt_frame).getVisibility());
	}

	@Test
	public void providerAnswersWordsOneIdAndSuggestions() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The words go in the first selection argument. BRAHMS in upper case must still match
		// exactly one ring, in category Lullabies with size 12.
		Cursor words = resolver.query(RingDictProvider.CONTENT_URI, null, null, new String[] { "BRAHMS" }, null);
		assertEquals(1, words.getCount());
		words.moveToFirst();
		assertEquals("Lullabies", words.getString(words.getColumnIndex(RingDictProvider.KEY_CATEGORY)));
		assertEquals(12, words.getInt(words.getColumnIndex(RingDictProvider.KEY_SIZE)));
		// No match gives a null cursor, not an empty one.
		assertNull(resolver.query(RingDictProvider.CONTENT_URI, null, null, new String[] { "zebra" }, null));

		// A row id appended to the provider URI returns that single row; an unknown id such as 99
		// returns null.
		Cursor one = resolver.query(Uri.withAppendedPath(RingDictProvider.CONTENT_URI, "4"), null, null, null, null);
		one.moveToFirst();
		assertEquals("Giggle.mp3", one.getString(one.getColumnIndex(RingDictProvider.KEY_NAME)));
		assertNull(resolver.query(Uri.withAppendedPath(RingDictProvider.CONTENT_URI, "99"), null, null, null, null));

		// The suggestions URI is the authority plus SUGGEST_URI_PATH_QUERY, the form the search
		// framework queries, with the typed text as the first argument.
		Uri suggest = Uri.parse("content://" + RingDictProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		Cursor suggestions = resolver.query(suggest, null, " ?", new String[] { "gig" }, null);
		suggestions.moveToFirst();
		assertEquals("Giggle.mp3", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The suggestion's data id is the row id that a picked suggestion appends to the provider
		// URI, as in pickedSuggestionListsThatRingAlone.
		assertEquals("4", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
	}
}
