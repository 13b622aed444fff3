/*
 * Seeds one file in each folder the Favourites screen shows: downloads, local favourites saved in
 * the ring_fav list, records and cuts. It then opens the screen and checks its listing, its folder
 * buttons, deleting a row, and the System button.
 */
package com.quatetia.baby;

import static com.quatetia.baby.util.TestStorage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingInfo;
import com.quatetia.baby.util.RingInfoList;
import com.quatetia.baby.util.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

/** The Favourites tab: downloads and favourites, records, cuts, delete and the System button. */
@RunWith(RobolectricTestRunner.class)
public class FavTest {
	private File download;
	private File favourite;
	private MyFavActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestStorage.prepare();
		// Each file reports 2000 ms to the player, though the files hold only 100 zero bytes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		download = new File(RingtoneApp.getDownPath(), "Giggle.mp3");
		Files.write(download.toPath(), new byte[100]);
		favourite = new File(RingtoneApp.getLocalPath(), "Lullaby.mp3");
		Files.write(favourite.toPath(), new byte[100]);
		RingInfo ring = new RingInfo();
		ring.strTitle = favourite.getName();
		ring.strDir = favourite.getAbsolutePath();
		RingInfoList favourites = new RingInfoList("ring_fav");
		favourites.addRingInfo(ring);
		// Saved before the screen starts, so the screen reads the favourite when it is created.
		RingClassDataSet.SaveObjectData(favourites, "ring_fav");
		Files.write(new File(RingtoneApp.getRecordPath(), "record_1.3gpp").toPath(), new byte[100]);
		Files.write(new File(RingtoneApp.getCutPath(), "Giggle_cut.mp3").toPath(), new byte[100]);

		activity = Robolectric.buildActivity(MyFavActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_list);
	}

	private String name(int index) {
		return ((TextView) list.getChildAt(index).findViewById(R.id.tv_ringname)).getText().toString();
	}

	@Test
	public void favouritesTabListsDownloadsThenFavourites() throws Exception {
		// Rows load after setup, so the test waits; names show without their extensions, with the
		// download before the favourite.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Giggle", name(0));
		assertEquals("Lullaby", name(1));
	}

	@Test
	public void recordsAndCutsButtonsListTheirFolders() throws Exception {
		activity.findViewById(R.id.btn_record).performClick();
		waitFor(() -> list.getChildCount() == 1);
		// The record file record_1.3gpp is shown as record 1.3gpp.
		assertEquals("record 1.3gpp", name(0));
		activity.findViewById(R.id.btn_cut).performClick();
		// The list still holds the record row until the cut folder is read, so the wait also
		// checks the name.
		waitFor(() -> list.getChildCount() == 1 && name(0).equals("Giggle cut"));
	}

	private void deleteRow(int index) {
		// On this screen btnCollect deletes, after a confirmation dialog.
		list.getChildAt(index).findViewById(R.id.btnCollect).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.fav_del2_message), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksThenDropsAFavouriteOrDeletesAFile() throws Exception {
		waitFor(() -> list.getChildCount() == 2);
		deleteRow(1);
		assertEquals(1, list.getAdapter().getCount());
		// Removing a favourite drops its row and its entry in the saved ring_fav list but leaves
		// the file.
		assertTrue(favourite.exists());
		TestStorage.prepare();
		assertEquals(0, RingClassDataSet.getRingInfoList("ring_fav").ringInfoList.size());

		deleteRow(0);
		// Removing a download deletes its file, and the now empty list brings up the empty frame.
		assertFalse(download.exists());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empyt_frame).getVisibility());
	}

	@Test
	public void systemButtonOpensTheSystemLibrary() {
		activity.findViewById(R.id.btn_system).performClick();
		assertEquals(SystemLibraryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
