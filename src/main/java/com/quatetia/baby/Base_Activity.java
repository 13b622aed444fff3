/*
 * Abstract base for list screens that play audio rows through the shared RingPlayer singleton,
 * with subclasses supplying row count, state and file path through the abstract methods.
 * playerClick records the clicked row's button and seek bar, then pauses or starts playback.
 * updateSeekBar polls the player every 25 ms through mHandler, the seek bar listener pauses on
 * touch and resumes at the dropped position, and onStateChanged syncs the button and resets on
 * finish. onResume registers this as the player listener and onPause unregisters it and stops
 * playback. A separate MediaPlayer only reads file durations and is released in onDestroy.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.util.RingUtil;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

/*
 * 基类
 */
public abstract class Base_Activity extends Activity implements RingPlayer.OnStateChangedListener {

	/**
	 * Seek bar range that maps the player's fractional progress: a fraction of 0.25 becomes
	 * progress 2500, and 2500 / 10000 turns back into 0.25 when seeking.
	 */
	protected static final int SEEK_BAR_MAX = 10000;

	protected static final int TAG_EXPAND = 1101;

	protected static final int TAG_PLAY = 1102;

	protected static final int TAG_CALL = 1103;

	protected static final int TAG_SMS = 1104;

	protected static final int TAG_CONTACT = 1105;

	protected static final int TAG_ALARM = 1106;

	protected static final int TAG_COLLECT = 1107;

	protected static final int TAG_CUT = 1108;


    protected static final String AMR = "AMR";

    protected static final String MP3 = "MP3";

	protected int currentViewPos = -1;

	protected int currentPlayViewPos = -1;

	protected int currentPlayProgress = 0;

	protected View currentBtnTitle = null;

	protected SeekBar currentPlaySeekBar = null;

	protected final Handler mHandler = new Handler();

	/**
	 * Starts true and is false only between onResume and onPause; it gates the polling runnable so
	 * queued refreshes do nothing while paused.
	 */
	protected boolean mStopUiUpdate = true;

	protected int mFirstVisibleItem = 0;

	protected int mVisibleItemCount = 0;

	protected AdView adView;

    protected Animation animation_display, animation_hide;


	RelativeLayout empyt_frame;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        animation_display = AnimationUtils.loadAnimation(this, R.anim.view_display);
        animation_hide = AnimationUtils.loadAnimation(this,R.anim.view_hide);
	}

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        Intent intent = new Intent();
        intent.setClass(this, ExitActivity.class);
        startActivity(intent);
        finish();
    }

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is set before stopping playback so any refresh still queued on mHandler is
		// skipped. The listener is cleared so player callbacks stop reaching a paused screen.
		mStopUiUpdate = true;
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
		mStopUiUpdate = false;
	}

	@Override
	public void onDestroy() {
		// After release this player cannot read durations again, so getCurPlayerDuration must not
		// run past this point.
		mMediaPlayer.release();
		super.onDestroy();
	}

    public void changeViewState(){
        if(empyt_frame != null){
            // This does nothing while empyt_frame is null; otherwise the frame shows only when
            // there are no rows.
            if(getDataSourceSize() < 1){
                empyt_frame.setVisibility(View.VISIBLE);
            }else{
                empyt_frame.setVisibility(View.GONE);
            }
        }
    }

	public abstract int getDataSourceSize();

	public abstract void setObjectState(int pos, int state);

	public abstract int getObjectState(int pos);

	public abstract String getObjectSavePath(int pos);

    public boolean fileExist(String strFilePath){
        File file = new File(strFilePath);
        return file.exists();
    }


	protected final Runnable mUpdateSeekBar = new Runnable() {

		public void run() {
			if (!mStopUiUpdate) {
				updateSeekBar();
			}
		}
	};

	// Refreshes the seek bar every 25 ms while the player is playing (state 1)
	protected void updateSeekBar() {
		if (currentPlaySeekBar != null && RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
			currentPlaySeekBar.setProgress((int) (SEEK_BAR_MAX * RingPlayer.getShareRingPlayer().playProgress()));
			currentPlayProgress = currentPlaySeekBar.getProgress();
			// Rescheduling happens only while the player reports PLAYING_STATE, so the loop ends
			// by itself once playback pauses or stops.
			mHandler.postDelayed(mUpdateSeekBar, 25);
		}
	}

    protected MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Prepares the file synchronously only to read its length, then converts milliseconds to whole
     * seconds with integer division, e.g. 125400 ms gives 125. Any exception leaves the result at
     * 0.
     */
    protected int getCurPlayerDuration(String strMP3File){
        Log.e("test","getCurPlayerDuration path = "+strMP3File);
        int iDuration = 0;
        try {
            mMediaPlayer.setDataSource(strMP3File);
            mMediaPlayer.prepare();
            iDuration = mMediaPlayer.getDuration();
            // Reset returns the player to its idle state so the next call can set a new data
            // source.
            mMediaPlayer.reset();
            iDuration = iDuration/1000;
        } catch (IllegalStateException e) {
            mMediaPlayer.reset();
        }
        catch (IOException e) {
            e.printStackTrace();
            // A file that fails to prepare leaves the player unable to take the next source.
            mMediaPlayer.reset();
        }
        return iDuration;
    }
    /**
     * Opens CutEditActivity by explicit class name with the file as the intent data; its result
     * comes back through onActivityResult with RingtoneApp.REQUEST_CODE_EDIT. For an unsupported
     * format it shows an info dialog whose button only dismisses it.
     */
    protected void startRingdroidEditor(String filename) {
        try {
            if(RingUtil.isSupportFormat(filename)){
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
                intent.putExtra("was_get_content_intent", false);
                intent.setClassName("com.quatetia.baby", "com.quatetia.baby.CutEditActivity");
                startActivityForResult(intent, RingtoneApp.REQUEST_CODE_EDIT);
            }else{
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.alteout))
                        .setMessage(getResources().getString(R.string.bad_extension_error)+" .ogg ")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(getResources().getString(R.string.alert_ok_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Formats seconds as two-digit minutes and seconds: 125 gives "02:05" and 754 gives "12:34".
     * Minutes are not wrapped into hours, so 3725 gives "62:05".
     */
    protected String getCurPlayerDurationFormat(int iDuration){
        try {
            String mm = "";
            int m = iDuration/60;
            if (m> 9){
                mm = m + ":";
            }
            else{
                mm = "0" + m + ":";
            }
            int s = iDuration % 60;
            String strLen = mm;
            if (s > 9){
                strLen += ""+s;
            }
            else{
                strLen += "0"+s;
            }
            return strLen;
        } catch (IllegalStateException e) {
            mMediaPlayer.reset();

        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

	protected final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Hysteresis for drag direction: mForwardAnimation flips only after the thumb moves more
		// than 500 (5% of the range) from the last anchor. From anchor 3000, a move to 3400
		// changes nothing, 3500 sets forward with anchor 3500, and 2900 sets backward.
		private final int DELTA = 500;

		private int mProgress = 0;

		private boolean mPlayingAnimation = false;

		private boolean mForwardAnimation = true;


		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.e("test","onStopTrackingTouch seekBar.getProgress() = "+(float)seekBar.getProgress() / SEEK_BAR_MAX);
			// The cast to float comes before the division; integer division would turn every
			// position below the maximum into 0.
			RingPlayer.getShareRingPlayer().startPlayback((float)seekBar.getProgress() / SEEK_BAR_MAX);
			setObjectState(currentPlayViewPos, 1);
			updateSeekBar();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.e("test","onStartTrackingTouch ...");
			RingPlayer.getShareRingPlayer().pausePlayback();
			// mPlayingAnimation is cleared so the first move of each drag sets a new anchor in
			// onProgressChanged.
			setObjectState(currentPlayViewPos, 2);
			mPlayingAnimation = false;
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				Log.e("test","onProgressChanged = "+progress);
				if (!mPlayingAnimation) {
					mPlayingAnimation = true;
					mForwardAnimation = true;
					mProgress = progress;
				} else {
					if (progress >= mProgress + DELTA) {
						if (!mForwardAnimation) {
							mForwardAnimation = true;
						}
						mProgress = progress;
					} else if (progress < mProgress - DELTA) {
						if (mForwardAnimation) {
							mForwardAnimation = false;
						}
						mProgress = progress;
					}
				}
			}
		}
	};

	protected void playerClick(final int position, View btnTitle, View mainFrame3, SeekBar seekBar) {
		Log.e("test", "playerClick position = " + position);
		// Row state 1 is treated as playing and becomes 2 (paused); any other state except -1
		// starts playback and becomes 1. State -1 rows ignore clicks, and a null button or frame
		// leaves all tracking fields unchanged.
		int state = getObjectState(position);
		if (state == -1)
			return;
		if (btnTitle != null && mainFrame3 != null) {
			currentBtnTitle = btnTitle;
			currentPlayViewPos = position;
			currentPlaySeekBar = seekBar;
			if (state == 1) {
				btnTitle.setBackgroundResource(R.drawable.btn_pause);
				setObjectState(position, 2);
				RingPlayer.getShareRingPlayer().pausePlayback();
				currentPlayProgress = currentPlaySeekBar.getProgress();
			} else {
				btnTitle.setBackgroundResource(R.drawable.btn_play);
				setObjectState(position, 1);
				RingPlayer.getShareRingPlayer().setPlayFile(getObjectSavePath(position));
				// Playback resumes from currentPlayProgress, which holds the last saved position
				// and returns to 0 only when the player reports FINISHED_STATE.
				RingPlayer.getShareRingPlayer().startPlayback((float) currentPlayProgress / SEEK_BAR_MAX);
			}
			updateSeekBar();
		}
	}

    class sortByTime implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            // Orders files newest first. Taking the sign of the long difference, rather than
            // casting it to int, keeps very large time gaps from overflowing.
            long ldiff = f2.lastModified() - f1.lastModified();
            return ldiff > 0 ? 1 : (ldiff == 0 ? 0 : -1);
        }
    }

	public void onStateChanged(int state) {
		Log.e("test", "============onStateChanged = " + state);
		if (currentBtnTitle != null) {
			if (state == RingPlayer.PLAYING_STATE) {
				currentBtnTitle.setBackgroundResource(R.drawable.btn_pause);
			} else {
				currentBtnTitle.setBackgroundResource(R.drawable.btn_play);
			}
			// On finish the row's state is set to the player's FINISHED_STATE value, so the row's
			// next click starts playback from position 0.
			if (state == RingPlayer.FINISHED_STATE) {
				setObjectState(currentPlayViewPos, state);
				currentPlayProgress = 0;
				if (currentPlaySeekBar != null) {
					currentPlaySeekBar.setProgress(0);
				}
			}
		}
	}

	/**
	 * These listener callbacks are required by the interface and intentionally do nothing here.
	 */
	public void onStartOnlinePlay() {

	}

	public void onOnlinePlayStop() {

	}

	public void onError(int error) {

	}
}
