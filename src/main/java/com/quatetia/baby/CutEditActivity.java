/*
 * Cuts an MP3 or AMR file by whole frames, with no re-encoding. onCreate loads the file whose path
 * comes in the intent's data, and readFrames indexes it into mFrames as offset, length and start
 * time per frame. save then copies the frames whose start time lies in the typed range into the
 * cut folder. mData, mHeader and mFrames are filled once by readFrames and only read afterwards.
 * mCutPath is set only by a successful save, so the ring-setting handler and onActivityResult work
 * only after one.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.util.RingtoneSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The cut editor: writes the whole MP3 or AMR frames between a start and an end (seconds) of the
 * file it is started with into the cut folder, then offers SaveActionDialog for the new file.
 */
public class CutEditActivity extends Activity {
	/**
	 * Checked at the start of an AMR file and written again as the prefix of every AMR cut.
	 */
	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	/** Bytes of an AMR-NB frame, TOC byte included, by frame type. */
	private static final int[] AMR_FRAME_SIZES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
	/**
	 * readMp3Frames picks rows 0 to 2 for MPEG-1 layers 1 to 3, row 3 for MPEG-2/2.5 layer 1, and
	 * row 4 for their layers 2 and 3.
	 */
	private static final int[][] MP3_BITRATES = { // kbps by [version 1, 2][layer 1..3 - 1][index]
			{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
	/**
	 * MPEG-1 rates by header index; readMp3Frames halves them for MPEG-2 and quarters them for
	 * MPEG-2.5.
	 */
	private static final int[] MP3_SAMPLE_RATES = { 44100, 48000, 32000 };

	private String mPath;
	/**
	 * The whole source file; each frame is written out as a slice of it by offset and length.
	 */
	private byte[] mData;
	/**
	 * Written before the frames: the AMR header, or nothing for MP3, so an ID3 tag is not copied
	 * into the cut.
	 */
	private byte[] mHeader;
	/** Offset, length and start time (ms) of each frame. */
	private final List<long[]> mFrames = new ArrayList<long[]>();
	/**
	 * Total length, which is also the end time of the last indexed frame.
	 */
	private long mDurationMs;
	/**
	 * Set only after a successful save and read by every ring-setting path.
	 */
	private String mCutPath;

	private EditText mName, mStart, mEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ringtone_editor);
		mName = (EditText) findViewById(R.id.filename);
		mStart = (EditText) findViewById(R.id.starttext);
		mEnd = (EditText) findViewById(R.id.endtext);
		TextView info = (TextView) findViewById(R.id.info);

		// Callers hand a plain path through Uri.parse; its string is that path, '#', '?' and '%' included.
		mPath = getIntent().getData().toString();
		File file = new File(mPath);
		String title = file.getName();
		// Presets the output name, e.g. "song.mp3" gives "song_cut".
		mName.setText(title.substring(0, title.lastIndexOf('.')) + "_cut");
		try {
			readFrames(file);
		} catch (IOException e) {
			e.printStackTrace();
			// Drops frames indexed before the failure, so the empty check below treats a failed
			// read as unreadable.
			mFrames.clear();
		}
		// Also reached when an AMR file lacks its header or no valid MP3 frame header is found at
		// the first frame position.
		if (mFrames.isEmpty()) {
			info.setText(getString(R.string.read_error));
			Toast.makeText(this, R.string.read_error, Toast.LENGTH_LONG).show();
			findViewById(R.id.save).setEnabled(false);
			findViewById(R.id.play).setEnabled(false);
			return;
		}
		info.setText(title + "  " + RingtoneApp.getCurPlayerDurationFormat((int) (mDurationMs / 1000)));
		mStart.setText("0");
		// The end field starts at the full length with a fraction, e.g. 12345 ms shows as
		// "12.345".
		mEnd.setText(String.valueOf(mDurationMs / 1000.0));

		findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RingPlayer.getShareRingPlayer().setPlayFile(mPath);
				// Converts the start to a fraction of the length, e.g. start 5 s of 20000 ms gives
				// 0.25.
				RingPlayer.getShareRingPlayer().startPlayback(seconds(mStart) * 1000 / mDurationMs);
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Unparsable text gives -1, which save rejects as a negative start or as an end that is not
	 * after the start.
	 */
	private static float seconds(EditText field) {
		try {
			return Float.parseFloat(field.getText().toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void readFrames(File file) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			mData = new byte[(int) in.length()];
			in.readFully(mData);
			// The format is chosen by extension alone; every file not ending in .amr is parsed as
			// MP3.
			if (mPath.toLowerCase().endsWith(".amr"))
				readAmrFrames(mData);
			else
				readMp3Frames(mData);
		} finally {
			in.close();
		}
	}

	private void readAmrFrames(byte[] data) {
		for (int i = 0; i < AMR_HEADER.length; i++) {
			// A file shorter than the header, or differing in any byte, leaves mFrames empty.
			if (data.length <= i || data[i] != AMR_HEADER[i])
				return;
		}
		mHeader = AMR_HEADER;
		int pos = AMR_HEADER.length;
		while (pos < data.length) {
			// The frame type is bits 3 to 6 of the TOC byte, e.g. 0x3C gives type 7 and a 32-byte
			// frame.
			int size = AMR_FRAME_SIZES[(data[pos] >> 3) & 0x0F];
			// A truncated last frame is dropped rather than written partly.
			if (pos + size > data.length)
				break;
			mFrames.add(new long[] { pos, size, mDurationMs });
			mDurationMs += 20;
			pos += size;
		}
	}

	private void readMp3Frames(byte[] data) {
		mHeader = new byte[0];
		int pos = 0;
		// An ID3v2 tag: "ID3", version, flags, then a 28-bit size; a footer adds 10 bytes.
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// The tag size is four 7-bit groups, e.g. size bytes 00 00 02 01 give 257, so the
			// first frame is looked for at 267.
			pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
			if ((data[5] & 0x10) != 0)
				pos += 10;
		}
		long samples = 0;
		while (pos + 4 <= data.length) {
			int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF;
			int version = (b1 >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
			int layer = 4 - ((b1 >> 1) & 3); // 1..3
			int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3, padding = (b2 >> 1) & 1;
			// The scan stops at the first position without a valid header, so bytes after the last
			// frame are never indexed.
			if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || layer == 4
					|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
				break;
			// e.g. MPEG-2 with rate index 0 gives 44100 >> 1 = 22050 Hz.
			int sampleRate = MP3_SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int bitrate = 1000 * MP3_BITRATES[version == 3 ? layer - 1 : layer == 1 ? 3 : 4][bitrateIndex];
			int frameSamples = layer == 1 ? 384 : layer == 3 && version != 3 ? 576 : 1152;
			// e.g. MPEG-1 layer 3 at 128 kbps and 44100 Hz: 1152 / 8 * 128000 / 44100 = 417 bytes,
			// plus 1 with padding; layer 1 at 32 kbps and 32000 Hz gives 12 * 4 = 48.
			int size = layer == 1 ? (12 * bitrate / sampleRate + padding) * 4
					: frameSamples / 8 * bitrate / sampleRate + padding;
			if (pos + size > data.length)
				break;
			// The start time counts samples before this frame, e.g. the second frame at 44100 Hz
			// starts at 1152000 / 44100 = 26 ms.
			mFrames.add(new long[] { pos, size, samples * 1000 / sampleRate });
			samples += frameSamples;
			mDurationMs = samples * 1000 / sampleRate;
			pos += size;
		}
	}

	/** Writes the frames that start from the start time up to (not including) the end time. */
	private void save() {
		// e.g. "1.5" becomes 1500 ms.
		long startMs = Math.round(seconds(mStart) * 1000), endMs = Math.round(seconds(mEnd) * 1000);
		String name = mName.getText().toString().trim();
		if (startMs < 0 || endMs <= startMs || name.length() == 0) {
			Toast.makeText(this, R.string.cut_save_error, Toast.LENGTH_LONG).show();
			return;
		}
		// The cut keeps the source's extension, so it is read with the same format.
		File out = new File(RingtoneApp.getCutPath(), name + mPath.substring(mPath.lastIndexOf('.')));
		try {
			FileOutputStream writer = new FileOutputStream(out);
			try {
				writer.write(mHeader);
				for (long[] frame : mFrames) {
					// A frame is kept when its start lies in [start, end), e.g. 1500 to 3000 ms
					// keeps AMR frames starting 1500 to 2980, 75 frames.
					if (frame[2] >= startMs && frame[2] < endMs)
						writer.write(mData, (int) frame[0], (int) frame[1]);
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partly written file, so no truncated cut is left behind.
			out.delete();
			Toast.makeText(this, R.string.write_error, Toast.LENGTH_LONG).show();
			return;
		}
		mCutPath = out.getAbsolutePath();
		Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_SHORT).show();
		new SaveActionDialog(this, Message.obtain(mHandler)).show();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case R.id.button_make_default:
				setAs(RingtoneManager.TYPE_RINGTONE, R.string.call_set_success, R.string.call_set_error);
				break;
			case R.id.button_choose_notication:
				setAs(RingtoneManager.TYPE_NOTIFICATION, R.string.notification_set_success,
						R.string.notification_set_error);
				break;
			case R.id.button_choose_alarm:
				setAs(RingtoneManager.TYPE_ALARM, R.string.alarm_set_success, R.string.alarm_set_error);
				break;
			case R.id.button_choose_contact:
				RingtoneSetting.setRingtone(CutEditActivity.this, RingtoneSetting.TYPE_CONTACT, mCutPath);
				// Returns without finishing, since the contact choice completes in
				// onActivityResult.
				return;
			}
			// Reached after each system ring type, and also for any unknown arg1.
			finish();
		}
	};

	private void setAs(int type, int success, int error) {
		boolean set = RingtoneSetting.setRingtone(this, type, mCutPath);
		Toast.makeText(this, set ? success : error, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the contact pick and only when data came back.
		if (requestCode == RingtoneSetting.REQUEST_CONTACT && data != null) {
			Uri contact = data.getData();
			Uri ring = RingtoneSetting.insertDatabase(this, RingtoneSetting.TYPE_CONTACT, mCutPath);
			// The contact id is the last path segment of the returned Uri.
			RingtoneSetting.handleRingtonePicked(this, ring, Long.parseLong(contact.getLastPathSegment()));
			Toast.makeText(this, R.string.custom_set_success, Toast.LENGTH_LONG).show();
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
