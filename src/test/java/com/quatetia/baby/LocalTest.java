/*
 * Drives the Local tab activity under Robolectric against audio files written into the app's local
 * folder. It covers the list, playback and seeking, the per-row tools footer, setting ringtones,
 * the contact picker and favourites. setUp resets storage through TestStorage and registers two
 * TableProvider instances for the media and contacts authorities, so ringtone and contact writes
 * land in rows the tests can read. It also makes every ShadowMediaPlayer source report 65000 ms.
 * Call open() before any row helper: it builds the activity and waits for the two listed rows, the
 * .mp3 and the .amr.
 */
package com.quatetia.baby;

import static com.quatetia.baby.util.TestStorage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingStatusControl;
import com.quatetia.baby.util.TableProvider;
import com.quatetia.baby.util.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The Local tab: listing, playing, the tools footer, favourites and setting ringtones. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest {
	/**
	 * Registered for the MediaStore authority; its rows show what setting a ringtone inserted.
	 */
	private TableProvider media;
	/**
	 * Registered for the contacts authority; its rows show what the contact picker flow wrote.
	 */
	private TableProvider contacts;
	/**
	 * The older of the two audio files; one test deletes it so the ringtone write fails.
	 */
	private File lullaby;
	private LocalActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Storage is reset before any file is written under the local path.
		TestStorage.prepare();
		media = Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		contacts = Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		// Every source reports 65000 ms, which the list shows as 01:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		String local = RingtoneApp.getLocalPath();
		lullaby = new File(local, "Lullaby.mp3");
		Files.write(lullaby.toPath(), new byte[8008]);
		// An older timestamp than Rattle.amr, so Lullaby sorts second in the newest-first list.
		lullaby.setLastModified(1000000000L);
		File rattle = new File(local, "Rattle.amr");
		// 2048 bytes, which the list shows as 2KB.
		Files.write(rattle.toPath(), new byte[2048]);
		rattle.setLastModified(2000000000L);
		// A picture sharing Rattle's base name; the first test expects row 0 to show it as a
		// BitmapDrawable, while Lullaby has none and gets the mp3 resource icon.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(local, "Rattle.png").toPath());
		// A non-audio file that must not be listed, since open waits for exactly two rows.
		Files.write(new File(local, "notes.txt").toPath(), new byte[10]);
	}

	private void open() throws Exception {
		activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_list);
		// Rows are read as list children, so they exist only after layout; waitFor polls until
		// both are there.
		waitFor(() -> list.getChildCount() == 2);
	}

	private View row(int index) {
		return list.getChildAt(index);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsMp3AndAmrNewestFirstWithTheirIcons() throws Exception {
		open();
		assertEquals("Rattle.amr", text(row(0), R.id.tv_ringname));
		// Worked values: 65000 ms becomes 01:05 and 2048 bytes becomes 2KB, joined by two spaces.
		assertEquals("01:05  2KB", text(row(0), R.id.tv_ringtime));
		assertTrue(((ImageView) row(0).findViewById(R.id.img_title)).getDrawable() instanceof BitmapDrawable);
		// The assertions expect Lullaby's title without its extension, while Rattle keeps ".amr".
		assertEquals("Lullaby", text(row(1), R.id.tv_ringname));
		assertEquals(R.drawable.list_icon_mp3,
				shadowOf(((ImageView) row(1).findViewById(R.id.img_title)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void authorButtonOpensTheMarketSearch() throws Exception {
		open();
		activity.findViewById(R.id.goButton).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		// Only the search prefix is checked; the publisher query after it is not.
		assertTrue(search.getDataString().startsWith("http://market.android.com/search?q=pub:"));
	}

	@Test
	public void tapPlaysPlayButtonPausesAndResumesSeekBarSeeks() throws Exception {
		open();
		// Tapping row 1 (Lullaby) starts that file in the shared RingPlayer, which later steps
		// read back.
		list.performItemClick(row(1), 1, 1);
		RingPlayer player = RingPlayer.getShareRingPlayer();
		assertEquals(1, player.state());
		assertEquals(lullaby.getAbsolutePath(), player.sampleFile().getAbsolutePath());
		// The title button flips the player from state 1 to state 2, and a second press returns it
		// to 1.
		row(1).findViewById(R.id.btn_title).performClick();
		assertEquals(2, player.state());
		row(1).findViewById(R.id.btn_title).performClick();
		assertEquals(1, player.state());

		SeekBar seekBar = (SeekBar) row(1).findViewById(R.id.play_seek_bar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// Starting a drag on the seek bar moves the player to state 2 until the touch ends.
		listener.onStartTrackingTouch(seekBar);
		assertEquals(2, player.state());
		// The assertion below expects progress 5000 to land at half the track, 0.5 within 0.01.
		seekBar.setProgress(5000);
		listener.onStopTrackingTouch(seekBar);
		// The seek and resume are run by idling the main looper before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, player.state());
		assertEquals(0.5f, player.playProgress(), 0.01f);
	}

	/** The older player control: plays again after a stop and after another play, releasing each player it drops. */
	@Test
	public void ringStatusControlReplaysAndReleasesTheDroppedPlayers() throws Exception {
		RingStatusControl control = new RingStatusControl(lullaby.getAbsolutePath());
		// The first localPlay creates a player; the second drops it, and the dropped one must have
		// reached END.
		control.localPlay();
		MediaPlayer first = control.getMediaPlayer();
		control.localPlay();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = control.getMediaPlayer();
		// EMULATE has the shadow answer calls made in a wrong state the way a device player would,
		// instead of its default handling.
		shadowOf(second).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		control.onlinePlay();
		// Online play is started from the main looper, so it is idled before isPlaying is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isPlaying());
		// stop ends the current player; the next onlinePlay must still play, through whatever
		// player getMediaPlayer returns then.
		control.stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		control.onlinePlay();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(control.getMediaPlayer().isPlaying());
	}

	@Test
	public void toolButtonOpensOneFooterAtATime() throws Exception {
		open();
		row(0).findViewById(R.id.btn_tool).performClick();
		// The footer is polled for, since it is not checked as visible straight after the click.
		waitFor(() -> row(0).findViewById(R.id.footer).getVisibility() == View.VISIBLE);
		// Opening a second row's footer must close the first, so at most one is open.
		row(1).findViewById(R.id.btn_tool).performClick();
		waitFor(() -> row(0).findViewById(R.id.footer).getVisibility() == View.GONE
				&& row(1).findViewById(R.id.footer).getVisibility() == View.VISIBLE);
		// Pressing the same tool button again closes its footer.
		row(1).findViewById(R.id.btn_tool).performClick();
		waitFor(() -> row(1).findViewById(R.id.footer).getVisibility() == View.GONE);
	}

	@Test
	public void storageThatIsReadOnlySharedOrAbsentIsReported() throws Exception {
		// Each pair is a storage state and the message its dialog must show.
		String[][] cases = { { Environment.MEDIA_MOUNTED_READ_ONLY, "The SD card is read-only" },
				{ Environment.MEDIA_SHARED, "The SD card is in use by a computer" },
				{ Environment.MEDIA_REMOVED, "No SD card" } };
		for (String[] state : cases) {
			ShadowEnvironment.setExternalStorageState(state[0]);
			// A fresh activity per state; the alert is raised while it is set up.
			Activity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
			AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(state[1], shadowOf(alert).getMessage().toString());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The positive button's effect is run by idling the looper before the finish check.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(local.isFinishing());
		}
	}

	@Test
	public void footerSetsCallNotificationAndAlarmSound() throws Exception {
		open();
		// Each case is the footer button, the RingtoneManager type it sets and its success string.
		int[][] cases = { { R.id.btnCall, RingtoneManager.TYPE_RINGTONE, R.string.call_set_success },
				{ R.id.btnSms, RingtoneManager.TYPE_NOTIFICATION, R.string.notification_set_success },
				{ R.id.btnAlarm, RingtoneManager.TYPE_ALARM, R.string.alarm_set_success } };
		for (int[] c : cases) {
			row(1).findViewById(c[0]).performClick();
			assertEquals(activity.getString(c[2]), ShadowToast.getTextOfLatestToast());
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, c[1]);
			// Each of the three types must end up pointing at media row 1.
			assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1"), uri);
		}
		// Only one row after all three sets, so later sets reuse the inserted entry, which ends
		// flagged as alarm.
		assertEquals(1, media.rows.size());
		assertEquals(lullaby.getAbsolutePath(), media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("1", media.rows.get(0).getAsString(MediaStore.Audio.Media.IS_ALARM));
	}

	@Test
	public void ringtoneThatCannotBeWrittenShowsTheError() throws Exception {
		open();
		// Without the file the write fails, and call_set_error is shown instead of success.
		lullaby.delete();
		row(1).findViewById(R.id.btnCall).performClick();
		assertEquals(activity.getString(R.string.call_set_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactPickerGivesThePickedContactTheRing() throws Exception {
		open();
		row(1).findViewById(R.id.btnContact).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent picker = started.intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// The picker must be started for a result under request code 119; receiveResult then
		// returns contact 42.
		assertEquals(119, started.requestCode);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
		assertEquals(activity.getString(R.string.custom_set_success), ShadowToast.getTextOfLatestToast());
		// The contacts row records contact 42 with media row 1's URI as its custom ringtone.
		assertEquals("42", contacts.rows.get(0).getAsString(ContactsContract.Contacts._ID));
		assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1").toString(),
				contacts.rows.get(0).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
	}

	@Test
	public void favouriteTogglesAndSurvivesARestart() throws Exception {
		open();
		ImageView star = (ImageView) row(1).findViewById(R.id.btnCollect);
		star.performClick();
		assertEquals(activity.getString(R.string.fav_add_message), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xml_sm_collect2, shadowOf(star.getDrawable()).getCreatedFromResId());
		// prepare runs again before ring_fav is read, and the favourite must still be found.
		TestStorage.prepare();
		assertEquals(lullaby.getAbsolutePath(),
				RingClassDataSet.getRingInfoList("ring_fav").ringInfoList.get(0).strDir);

		// The reopened list must show the star already set, before it is pressed to remove it.
		open();
		star = (ImageView) row(1).findViewById(R.id.btnCollect);
		assertEquals(R.drawable.xml_sm_collect2, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(activity.getString(R.string.fav_del_message), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xml_sm_collect, shadowOf(star.getDrawable()).getCreatedFromResId());
		TestStorage.prepare();
		// After the removal the stored list still exists but holds no entries.
		assertNotNull(RingClassDataSet.getRingInfoList("ring_fav"));
		assertEquals(0, RingClassDataSet.getRingInfoList("ring_fav").ringInfoList.size());
	}
}
