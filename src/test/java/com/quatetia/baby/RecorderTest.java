/*
 * Drives the recorder screen through Robolectric. setUp opens the screen the way a user does, from
 * the tools screen's record button. Each test then clicks buttons and checks the shadowed media
 * objects, the record folder and the visible text. The first test walks record, stop, play and
 * delete in that order, because playing and deleting need the file that recording named. The
 * second test swaps in a MediaRecorder shadow whose prepare throws, to reach the error path.
 */
package com.quatetia.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.quatetia.baby.record.RecordPlayDialog;
import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.record.SoundRecorder;
import com.quatetia.baby.util.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** Tools tab's recorder: record, play back and delete the last recording. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	/**
	 * The recorder screen under test, built again before every test from the intent the tools
	 * screen started.
	 */
	private SoundRecorder recorder;

	@Before
	public void setUp() {
		// Sets up the app folders and drops cached data from an earlier test before any activity
		// is built.
		TestStorage.prepare();
		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		tools.findViewById(R.id.btn_record).performClick();
		// Builds SoundRecorder from the intent the record button started, so the recorder gets the
		// same intent the tools screen sends.
		recorder = (SoundRecorder) Robolectric.buildActivity(SoundRecorder.class,
				shadowOf(tools).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads the current text of a TextView on the recorder screen by its id.
	 */
	private String text(int id) {
		return ((TextView) recorder.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsFromTheMicIntoA3gppFileThenPlaysAndDeletesIt() throws Exception {
		recorder.findViewById(R.id.imgbtn_record).performClick();
		// The MediaRecorder can only be reached through the private field mRecorder, read by
		// reflection, so renaming that field breaks this test at run time, not at compile time.
		Field field = SoundRecorder.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		MediaRecorder mediaRecorder = (MediaRecorder) field.get(recorder);
		ShadowMediaRecorder shadow = shadowOf(mediaRecorder);
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
		// After a single click the recorder must already be started, not just configured.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		File file = new File(shadow.getOutputPath());
		// The recording goes straight into the app's record folder under a .3gpp name; later the
		// name without its extension becomes the title in the play dialog.
		assertEquals(new File(RingtoneApp.getRecordPath()), file.getParentFile());
		assertTrue(file.getName().endsWith(".3gpp"));

		// Advancing the main looper by 3500 ms of fake time lets the screen's timer tick; the
		// display counts whole seconds, so it reads 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", text(R.id.time_calculator));
		// A second click on the same button stops recording: the shadow must then be released and
		// the button label back to the start text.
		recorder.findViewById(R.id.imgbtn_record).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		assertEquals(recorder.getString(R.string.btn_start), ((Button) recorder.findViewById(R.id.imgbtn_record)).getText());

		// Robolectric's MediaRecorder writes no file: the test writes what the device would have.
		Files.write(file.toPath(), "#!AMR\n".getBytes());
		// Makes every media source report 2000 ms with no preparation delay, which the dialog
		// shows as 00:02 total time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		recorder.findViewById(R.id.imgbtn_play).performClick();
		// The play button opens a RecordPlayDialog; ShadowDialog hands back the dialog shown last.
		RecordPlayDialog dialog = (RecordPlayDialog) ShadowDialog.getLatestDialog();
		assertEquals(file.getName().replace(".3gpp", ""), dialog.tv_name.getText().toString());
		assertEquals("00:02", dialog.tv_totaltime.getText().toString());
		// The shared RingPlayer must be in state 1 straight after the click, with no looper idling
		// in between.
		assertEquals(1, RingPlayer.getShareRingPlayer().state());
		dialog.findViewById(R.id.btn_close).performClick();

		// Delete must remove the recording from disk, not just from the screen.
		recorder.findViewById(R.id.imgbtn_del).performClick();
		assertFalse(file.exists());
	}

	/**
	 * Replaces MediaRecorder.prepare only for tests that name this shadow in Config, throwing
	 * IllegalStateException so the recorder's start fails.
	 */
	@Implements(MediaRecorder.class)
	public static class ShadowBrokenRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			throw new IllegalStateException("no microphone");
		}
	}

	@Test
	@Config(shadows = ShadowBrokenRecorder.class)
	public void recorderThatFailsToStartShowsTheError() {
		recorder.findViewById(R.id.imgbtn_record).performClick();
		// A failed start must show the record_error text as a toast.
		assertEquals(recorder.getString(R.string.record_error), ShadowToast.getTextOfLatestToast());
		// The record folder must exist and hold no file, so a failed start leaves no partial
		// recording behind; a missing folder would make list return null and throw here.
		assertEquals(0, new File(RingtoneApp.getRecordPath()).list().length);
	}
}
