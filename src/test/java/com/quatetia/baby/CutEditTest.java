/*
 * Builds small MP3 and AMR files in the local folder and opens them in the cut editor, through an
 * ACTION_EDIT intent or through the local list's cut button. It then checks the bytes written to
 * the cut folder, the save dialog's alarm choice, and the errors for an empty range or unreadable
 * input. Each frame carries its index in one byte, so a test can tell which frames a cut kept.
 */
package com.quatetia.baby;

import static com.quatetia.baby.util.TestStorage.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The cut editor on small MP3 (MPEG-1 Layer III, 48 kHz, 24 ms frames) and AMR (20 ms frames) files. */
@RunWith(RobolectricTestRunner.class)
public class CutEditTest {
	/**
	 * An MPEG-1 Layer III frame holds 1152 samples, which is 24 ms at 48 kHz, and 144 × 128000 /
	 * 48000 gives 384 bytes with no padding.
	 */
	private static final int MP3_FRAME = 384; // 128 kbps at 48 kHz

	@Before
	public void setUp() {
		TestStorage.prepare();
		// Registered under the MediaStore authority so the app's MediaStore queries and inserts
		// reach this provider.
		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		// Every source reports 1200 ms, the length of the 50 frames of 24 ms that mp3() writes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200, 0));
	}

	/** An ID3v2 tag, then 50 frames whose 4th byte is the frame number. */
	private static File mp3(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Header of an ID3v2.3 tag whose size bytes say 20, followed by those 20 zero bytes: 30
		// bytes that a cut must leave out.
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20 });
		out.write(new byte[20]);
		for (int i = 0; i < 50; i++) {
			byte[] frame = new byte[MP3_FRAME];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x94;
			frame[3] = (byte) i;
			out.write(frame);
		}
		File file = new File(RingtoneApp.getLocalPath(), name);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	private CutEditActivity open(File file) {
		Intent intent = new Intent(Intent.ACTION_EDIT, android.net.Uri.parse(file.getAbsolutePath()));
		intent.setClassName("com.quatetia.baby", "com.quatetia.baby.CutEditActivity");
		return Robolectric.buildActivity(CutEditActivity.class, intent).setup().get();
	}

	private static void cut(CutEditActivity editor, String start, String end, String name) {
		((EditText) editor.findViewById(R.id.starttext)).setText(start);
		((EditText) editor.findViewById(R.id.endtext)).setText(end);
		((EditText) editor.findViewById(R.id.filename)).setText(name);
		editor.findViewById(R.id.save).performClick();
	}

	@Test
	public void listCutButtonOpensTheEditorWithNameAndLength() throws Exception {
		// '#' would end a URI's path: the editor reads the path as the list wrote it.
		File file = mp3("Lullaby #2.mp3");
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
		ListView list = (ListView) local.findViewById(R.id.lv_list);
		// The list fills after setup returns, so the test waits for the single file's row.
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.btnCut).performClick();
		Intent started = shadowOf(local).getNextStartedActivity();
		assertEquals("com.quatetia.baby.CutEditActivity", started.getComponent().getClassName());
		CutEditActivity editor = Robolectric.buildActivity(CutEditActivity.class, started).setup().get();
		// The editor shows the name and the 1200 ms length in whole seconds, offers the full 1.2 s
		// as the end, and suggests the name stem plus _cut.
		assertEquals("Lullaby #2.mp3  00:01", ((TextView) editor.findViewById(R.id.info)).getText().toString());
		assertEquals("1.2", ((EditText) editor.findViewById(R.id.endtext)).getText().toString());
		assertEquals("Lullaby #2_cut", ((EditText) editor.findViewById(R.id.filename)).getText().toString());
		cut(editor, "0", "0.48", "Lullaby #2_cut");
		// 0 to 0.48 s is 0.48 / 0.024 = 20 frames of 384 bytes, and the '#' in the name survives
		// into the output file name.
		assertEquals(20 * MP3_FRAME, new File(RingtoneApp.getCutPath(), "Lullaby #2_cut.mp3").length());
	}

	@Test
	public void mp3CutKeepsWholeFramesBetweenStartAndEndWithoutTheTag() throws Exception {
		CutEditActivity editor = open(mp3("Lullaby.mp3"));
		// 0.48 to 0.96 s selects frames 20 to 39, which the loop finds in order, each starting
		// with the 0xFF sync byte and carrying its index.
		cut(editor, "0.48", "0.96", "Part");
		byte[] out = Files.readAllBytes(new File(RingtoneApp.getCutPath(), "Part.mp3").toPath());
		assertEquals(20 * MP3_FRAME, out.length);
		for (int i = 0; i < 20; i++) {
			assertEquals((byte) 0xFF, out[i * MP3_FRAME]);
			assertEquals(20 + i, out[i * MP3_FRAME + 3]);
		}
	}

	@Test
	public void amrCutKeepsItsHeaderAndWholeFrames() throws Exception {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		// A 6-byte AMR magic header, then 100 frames of 32 bytes (one header byte and 31 speech
		// bytes at 12.2 kbit/s) of 20 ms each: 2 s in all.
		in.write("#!AMR\n".getBytes());
		for (int i = 0; i < 100; i++) {
			byte[] frame = new byte[32];
			frame[0] = 0x3C; // frame type 7 (12.2 kbit/s)
			frame[1] = (byte) i;
			in.write(frame);
		}
		File file = new File(RingtoneApp.getLocalPath(), "Rattle.amr");
		Files.write(file.toPath(), in.toByteArray());
		CutEditActivity editor = open(file);
		assertEquals("Rattle.amr  00:02", ((TextView) editor.findViewById(R.id.info)).getText().toString());
		cut(editor, "0.5", "1", "Rattle_cut");
		byte[] out = Files.readAllBytes(new File(RingtoneApp.getCutPath(), "Rattle_cut.amr").toPath());
		// 0.5 to 1 s covers frames 25 to 49, so the output is the header plus 25 frames whose
		// second bytes run from 25 to 49.
		assertEquals(6 + 25 * 32, out.length);
		assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(out, 6));
		assertEquals(25, out[6 + 1]);
		assertEquals(49, out[6 + 24 * 32 + 1]);
	}

	@Test
	public void savedCutIsOfferedAndSetAsAlarmThenListedWithTheCuts() throws Exception {
		CutEditActivity editor = open(mp3("Lullaby.mp3"));
		cut(editor, "0", "0.48", "Alarm");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_choose_alarm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(editor.getString(R.string.alarm_set_success), ShadowToast.getTextOfLatestToast());
		// The cut is the first row inserted into this test's provider, so its MediaStore URI ends
		// in /1.
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1",
				RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_ALARM).toString());
		assertTrue(editor.isFinishing());

		MyFavActivity fav = Robolectric.buildActivity(MyFavActivity.class).setup().get();
		fav.findViewById(R.id.btn_cut).performClick();
		ListView list = (ListView) fav.findViewById(R.id.lv_list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Alarm", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ringname)).getText().toString());
	}

	@Test
	public void endNotAfterStartWritesNothing() throws Exception {
		CutEditActivity editor = open(mp3("Lullaby.mp3"));
		// Equal start and end select no frames, so the editor reports cut_save_error and writes no
		// file.
		cut(editor, "0.9", "0.9", "Nothing");
		assertEquals(editor.getString(R.string.cut_save_error), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(RingtoneApp.getCutPath(), "Nothing.mp3").exists());
	}

	@Test
	public void unreadableFileReportsTheReadError() throws Exception {
		File file = new File(RingtoneApp.getLocalPath(), "Broken.mp3");
		// With no audio frames to read, the editor reports read_error on opening and disables
		// saving.
		Files.write(file.toPath(), "not audio".getBytes());
		CutEditActivity editor = open(file);
		assertEquals(editor.getString(R.string.read_error), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.findViewById(R.id.save).isEnabled());
	}
}
