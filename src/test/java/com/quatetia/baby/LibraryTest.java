/*
 * Fills a MediaStore provider with 19 music files plus one ringtone, one alarm and one
 * notification. It then drives the system library, the cut list and the A-Z cut list: their tabs,
 * filter box, empty frame and playback, setting sounds from a row's footer, opening the cut
 * editor, and the dialog for files the editor can't cut. Rows appear in name order ignoring case
 * (7up, Apple, banana, cherry, then the Zoo files), and the row indexes below rely on that order.
 */
package com.quatetia.baby;

import static com.quatetia.baby.util.TestStorage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.TableProvider;
import com.quatetia.baby.util.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The screens over the device's MediaStore: the system library, the cut list and the A-Z cut list. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private TableProvider media;
	private ListView list;

	/**
	 * Writes a 2048-byte file under the media subfolder and inserts a row with its name, path, a
	 * 65 s length, its size and one true type flag. Rows get ids in insertion order, so banana.mp3
	 * is row 2.
	 */
	private void addAudio(String name, String type) throws Exception {
		File file = new File(RingUtil.getSubFolder() + "/media", name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[2048]);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.DURATION, 65000);
		values.put(MediaStore.Audio.Media.SIZE, 2048);
		values.put(type, true);
		media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Before
	public void setUp() throws Exception {
		TestStorage.prepare();
		media = Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		// Each source plays for 65 s, matching the rows' duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		for (String name : new String[] { "cherry.ogg", "banana.mp3", "7up.mp3", "Apple.amr" })
			addAudio(name, MediaStore.Audio.Media.IS_MUSIC);
		// Zoo10 to Zoo24 add 15 more music rows, so the music list holds 4 + 15 = 19.
		for (int i = 10; i < 25; i++)
			addAudio("Zoo" + i + ".mp3", MediaStore.Audio.Media.IS_MUSIC);
		addAudio("Bell.mp3", MediaStore.Audio.Media.IS_RINGTONE);
		addAudio("Wake.mp3", MediaStore.Audio.Media.IS_ALARM);
		addAudio("Ding.mp3", MediaStore.Audio.Media.IS_NOTIFICATION);
	}

	private <T extends Activity> T open(Class<T> screen) throws Exception {
		T activity = Robolectric.buildActivity(screen).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_list);
		// Rows load after setup returns, so each test starts once the first rows are laid out.
		waitFor(() -> list.getChildCount() > 0);
		return activity;
	}

	private String name(int index) {
		return ((TextView) list.getChildAt(index).findViewById(R.id.tv_ringname)).getText().toString();
	}

	@Test
	public void systemLibraryTabsListEachKindOfSound() throws Exception {
		Activity activity = open(SystemLibraryActivity.class);
		assertEquals(19, list.getAdapter().getCount());
		assertEquals("7up.mp3", name(0));
		assertEquals("Apple.amr", name(1));
		// Each pair is a tab button and the index of the one sound expected under it.
		int[][] tabs = { { R.id.btn_ringtone, 0 }, { R.id.btn_alarm, 1 }, { R.id.btn_notication, 2 } };
		String[] names = { "Bell.mp3", "Wake.mp3", "Ding.mp3" };
		for (int[] tab : tabs) {
			activity.findViewById(tab[0]).performClick();
			// Waits until both the adapter and the laid-out rows show the single entry.
			waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
			assertEquals(names[tab[1]], name(0));
		}
	}

	@Test
	public void filterBoxNarrowsTheListAndItsButtonClearsIt() throws Exception {
		Activity activity = open(SystemLibraryActivity.class);
		AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.search_edit);
		assertEquals(19, box.getAdapter().getCount());
		// Only banana contains 'an' once case is ignored, and any text in the box shows the clear
		// button.
		box.setText("AN");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());
		activity.findViewById(R.id.search_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("banana.mp3", name(0));
		activity.findViewById(R.id.btn_delete).performClick();
		assertEquals("", box.getText().toString());
		box.setText("nothing");
		activity.findViewById(R.id.search_button).performClick();
		// A filter that matches nothing shows the search_empty toast.
		assertEquals(activity.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemLibraryPlaysAndSetsTheFooterSounds() throws Exception {
		Activity activity = open(SystemLibraryActivity.class);
		// Row 2 is banana.mp3; clicking it loads the file into the shared player, whose state is
		// then 1.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(1, RingPlayer.getShareRingPlayer().state());
		assertTrue(RingPlayer.getShareRingPlayer().sampleFile().getPath().endsWith("banana.mp3"));

		list.getChildAt(2).findViewById(R.id.btnAlarm).performClick();
		assertEquals(activity.getString(R.string.alarm_set_success), ShadowToast.getTextOfLatestToast());
		// banana.mp3 already has a row, so insertDatabase finds id 2 and only sets its alarm flag;
		// its music flag stays as inserted.
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2",
				RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM).toString());
		assertEquals("1", media.rows.get(1).getAsString(MediaStore.Audio.Media.IS_ALARM));
		assertEquals("1", media.rows.get(1).getAsString(MediaStore.Audio.Media.IS_MUSIC));
	}

	@Test
	public void filteredRowOpensItsToolsAndIsSet() throws Exception {
		Activity activity = open(SystemLibraryActivity.class);
		((AutoCompleteTextView) activity.findViewById(R.id.search_edit)).setText("AN");
		activity.findViewById(R.id.search_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		// The tool button opens the row's footer, and the footer's call button sets the call
		// sound.
		list.getChildAt(0).findViewById(R.id.btn_tool).performClick();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.footer).getVisibility());
		list.getChildAt(0).findViewById(R.id.btnCall).performClick();
		assertEquals(activity.getString(R.string.call_set_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFrameFollowsTheFilteredList() throws Exception {
		// All three screens share the filter's empty frame: it shows when nothing matches and
		// hides again when an empty filter brings every row back.
		for (Class<? extends Activity> screen : Arrays.asList(SystemLibraryActivity.class, CutListActivity.class,
				TestCutListActivity.class)) {
			Activity activity = open(screen);
			AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.search_edit);
			View empty = activity.findViewById(R.id.empyt_frame);
			box.setText("nothing");
			activity.findViewById(R.id.search_button).performClick();
			assertEquals(screen.getSimpleName(), View.VISIBLE, empty.getVisibility());
			box.setText("");
			activity.findViewById(R.id.search_button).performClick();
			assertEquals(screen.getSimpleName(), View.GONE, empty.getVisibility());
		}
	}

	/**
	 * For a file the editor can't cut, a bad_extension_error dialog comes first; its positive
	 * button opens the save-action dialog, where the given button is pressed.
	 */
	private void chooseFromSaveActionDialog(Activity activity, int button) {
		AlertDialog unsupported = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.bad_extension_error), shadowOf(unsupported).getMessage().toString());
		unsupported.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cutListOpensTheEditorOrSetsAnUncuttableFile() throws Exception {
		CutListActivity activity = open(CutListActivity.class);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, RingPlayer.getShareRingPlayer().state());

		// Row 2, banana.mp3, can be cut, so its tool button starts the editor with ACTION_EDIT and
		// the file's path.
		list.getChildAt(2).findViewById(R.id.btn_tool).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, editor.getAction());
		assertEquals("com.quatetia.baby.CutEditActivity", editor.getComponent().getClassName());
		assertTrue(editor.getData().getPath().endsWith("banana.mp3"));

		// Row 3, cherry.ogg, can't be cut, so its tool button leads to the dialogs, and the file
		// is set as the call sound.
		list.getChildAt(3).findViewById(R.id.btn_tool).performClick();
		chooseFromSaveActionDialog(activity, R.id.button_make_default);
		assertEquals(activity.getString(R.string.call_set_success), ShadowToast.getTextOfLatestToast());
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null);
	}

	@Test
	public void azCutListShowsLetterHeadersAndTheSideBarJumps() throws Exception {
		TestCutListActivity activity = open(TestCutListActivity.class);
		String[] headers = { "#", "A", "B", "C", "Z" };
		for (int i = 0; i < 6; i++) {
			// getView builds any position's row directly, so rows outside the laid-out ones can be
			// checked. Only the first row of each initial letter shows a header, with digits under
			// #, so the second Z row at position 5 shows none.
			TextView catalog = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contactitem_catalog);
			assertEquals(i < 5 ? View.VISIBLE : View.GONE, catalog.getVisibility());
			if (i < 5)
				assertEquals(headers[i], catalog.getText().toString());
		}

		SideBar bar = (SideBar) activity.findViewById(R.id.sideBar);
		// Touches the middle of the last of 27 equal slots on the bar, which scrolls the list to
		// position 4, the first row under Z.
		float y = bar.getHeight() * 26.5f / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getFirstVisiblePosition());
	}

	@Test
	public void azCutListPlaysFiltersAndCuts() throws Exception {
		TestCutListActivity activity = open(TestCutListActivity.class);
		// In the A-Z list, row 1 is Apple.amr, which can be cut; row 3 is cherry.ogg, which is set
		// as the notification sound after the dialogs.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, RingPlayer.getShareRingPlayer().state());

		list.getChildAt(1).findViewById(R.id.btn_tool).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("Apple.amr"));
		list.getChildAt(3).findViewById(R.id.btn_tool).performClick();
		chooseFromSaveActionDialog(activity, R.id.button_choose_notication);
		assertEquals(activity.getString(R.string.notification_set_success), ShadowToast.getTextOfLatestToast());

		((AutoCompleteTextView) activity.findViewById(R.id.search_edit)).setText("zoo2");
		// zoo2 matches Zoo20 to Zoo24 ignoring case: five rows.
		activity.findViewById(R.id.search_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 5);
	}
}
