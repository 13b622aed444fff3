/*
 * Records microphone audio into a timestamped .3gpp file, shows the elapsed time, and lets the
 * last recording be played or deleted. A non-null mRecorder means recording is in progress. The
 * record button toggles on it, play and delete act only while it is null, and the timer stops
 * itself once it is cleared. onPause stops recording, so no recorder stays open after the screen
 * leaves the foreground.
 */
package com.quatetia.baby.record;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.baby.R;
import com.quatetia.baby.RingtoneApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Records from the microphone into the record folder as .3gpp, plays back and deletes the last recording. */
public class SoundRecorder extends Activity {
	public static final String SUFFIX = ".3gpp";

	private MediaRecorder mRecorder;
	private File mLastFile;
	private long mStartTime;
	private Button btnRecord;
	private TextView timeView;
	private final Handler mHandler = new Handler();

	private final Runnable mUpdateTimer = new Runnable() {
		public void run() {
			// Ends the once-per-second loop once recording has stopped.
			if (mRecorder == null)
				return;
			long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
			// e.g. 125 seconds shows as 2 minutes, 5 seconds.
			timeView.setText(getString(R.string.timer_format, seconds / 60, seconds % 60));
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sound_recorder);
		btnRecord = (Button) findViewById(R.id.imgbtn_record);
		timeView = (TextView) findViewById(R.id.time_calculator);
		timeView.setText(getString(R.string.timer_format, 0, 0));
		btnRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mRecorder == null)
					startRecording();
				else
					stopRecording();
			}
		});
		findViewById(R.id.imgbtn_play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Plays only the last recording, and only if it still exists.
				if (mRecorder == null && mLastFile != null && mLastFile.exists()) {
					RecordPlayDialog dialog = new RecordPlayDialog(SoundRecorder.this);
					dialog.SetPlayPath(mLastFile.getAbsolutePath(), mLastFile.getName());
					dialog.show();
				}
			}
		});
		findViewById(R.id.imgbtn_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Forgets the file only when deletion succeeds.
				if (mRecorder == null && mLastFile != null && mLastFile.delete()) {
					mLastFile = null;
					timeView.setText(getString(R.string.timer_format, 0, 0));
					Toast.makeText(SoundRecorder.this, R.string.delete_set_success, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private File newRecordFile() {
		File folder = new File(RingtoneApp.getRecordPath());
		folder.mkdirs();
		String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File file = new File(folder, name + SUFFIX);
		// Adds _1, _2 and so on when a recording started in the same second already exists.
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, name + "_" + i + SUFFIX);
		}
		return file;
	}

	private void startRecording() {
		File file = newRecordFile();
		MediaRecorder recorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: source, then format, then encoder and output
			// file, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			// Removes the file a failed start may have created.
			file.delete();
			Toast.makeText(this, R.string.record_error, Toast.LENGTH_LONG).show();
			return;
		}
		mRecorder = recorder;
		mLastFile = file;
		mStartTime = SystemClock.elapsedRealtime();
		btnRecord.setText(R.string.btn_stop);
		mHandler.post(mUpdateTimer);
	}

	private void stopRecording() {
		try {
			// stop throws RuntimeException when no audio was captured, e.g. right after starting;
			// release must still follow.
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
		btnRecord.setText(R.string.btn_start);
	}

	@Override
	protected void onPause() {
		if (mRecorder != null)
			stopRecording();
		super.onPause();
	}
}
