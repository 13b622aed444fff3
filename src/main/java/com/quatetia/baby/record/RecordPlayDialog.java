/*
 * Plays one recorded file through the shared RingPlayer in a dialog that shows the file's name,
 * its total length and a seek bar. SetPlayPath must run before the dialog is first shown, because
 * onCreate reads the path and name to fill the title and to probe the length with a private
 * MediaPlayer. onCreate then calls init, which registers the dialog as the player's state listener
 * and starts playback through btnClick, the same toggle the play button uses. While playing,
 * updateSeekBar reposts itself every 25 ms to mirror the player's progress, until dismiss stops
 * playback, unregisters the listener and releases the probe player.
 */
package com.quatetia.baby.record;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatetia.baby.R;

import java.io.File;
import java.io.IOException;

public class RecordPlayDialog extends Dialog implements RingPlayer.OnStateChangedListener{

	public SeekBar play_seek_bar;
	Context context;
	public TextView tv_name;
	public TextView tv_totaltime;
	private Button btn_dlg_play;
	Button btn_close;
	/**
	 * Set here to 0 when idle or dismissed, 1 when playback starts and 2 on pause; when playback
	 * finishes it takes RingPlayer.FINISHED_STATE.
	 */
	public int mState = 0;
	/**
	 * The seek bar runs from 0 to 10000, and positions reach RingPlayer as progress divided by
	 * this, so 2500 means a quarter of the way in.
	 */
	private static final int SEEK_BAR_MAX = 10000;
	/**
	 * Seek bar position to resume from; it is saved on pause and while polling, and cleared to 0
	 * when playback finishes.
	 */
	private int currentPlayProgress = 0;
	private String playFilePath = "";	
	private String fileName = "";	
	/**
	 * Starts true so no polling runs before init, and dismiss sets it back to end the refresh
	 * loop.
	 */
	private boolean mStopUiUpdate = true;
	/**
	 * Set at the end of onCreate; until then init does nothing, because the views it touches are
	 * not yet assigned.
	 */
	private boolean isCreate = false;
	private final Handler mHandler = new Handler();
	MediaPlayer mMediaPlayer;

	
	/**
	 * Dragging pauses playback, and releasing restarts it at the released fraction and resumes the
	 * seek bar refresh.
	 */
	private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        private final int DELTA = 500;
        private int mProgress = 0;
        private boolean mPlayingAnimation = false;
        private boolean mForwardAnimation = true;

        public void onStopTrackingTouch(SeekBar bar) {
        	RingPlayer.getShareRingPlayer().startPlayback(bar.getProgress() / (float)SEEK_BAR_MAX);
            mState = 1;
            updateSeekBar();
        }

        public void onStartTrackingTouch(SeekBar bar) {
        	RingPlayer.getShareRingPlayer().pausePlayback();
            mState = 2;

            // turn off animation locking
            mPlayingAnimation = false;
        }

        // Tracks drag direction against an anchor that moves only by at least DELTA: with the
        // anchor at 2000, a move to 2600 sets forward and moves the anchor to 2600, and a later
        // 2000 is below 2100, so it sets backward.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

            if (fromUser) {
            	 Log.e("test", "onProgressChanged = "+progress);
                // unlock animation
                if (!mPlayingAnimation) {
                    mForwardAnimation = true;
                    // turn on animation lock
                    mPlayingAnimation = true;
                    mProgress = progress;
                }

                // progress moved forward by at least DELTA
                if (progress >= mProgress + DELTA) {
                    if (!mForwardAnimation) {
                        mForwardAnimation = true;
                    }
                    mProgress = progress;
                // progress moved backward by more than DELTA
                } else if (progress < mProgress - DELTA) {
                    if (mForwardAnimation) {
                        mForwardAnimation = false;
                    }
                    mProgress = progress;
                }
            }
        }
    };		
	public RecordPlayDialog(Context context) {
		super(context, R.style.loading_dialog);
		this.context = context;
		mMediaPlayer = new MediaPlayer();
		
	}
	
	public RecordPlayDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		mMediaPlayer = new MediaPlayer();
	}
	public void SetPlayPath(String filePath,String name)
	{
		playFilePath=filePath;
		fileName = name.replace(".3gpp", "");
	}
	public void init()
	{
		// Resets the saved position so the first play starts from 0.
		if(isCreate)
		{
			mStopUiUpdate = false;
			currentPlayProgress = 0;
			mState = 0;
				
			RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
			btn_dlg_play.setBackgroundResource(R.drawable.playbox_play_1);
			btnClick();
		}


	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setWindowAnimations(R.style.AnimationDialog);
        this.setContentView(R.layout.play_dialog);
        tv_name = (TextView)findViewById(R.id.tv_name);      
        tv_name.setText(fileName);       
        btn_dlg_play = (Button)findViewById(R.id.btn_play);
        tv_totaltime = (TextView)findViewById(R.id.tv_totaltime);        
        tv_totaltime.setText(getCurPlayerDurationFormat(getCurPlayerDuration(playFilePath)));
        //设置SeekBar最大值
        play_seek_bar = (SeekBar)findViewById(R.id.play_seek_bar);
       
        play_seek_bar.setMax(SEEK_BAR_MAX);
        //设置初始值
        play_seek_bar.setProgress(0);
        
        //monitor progress change
        play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        btn_dlg_play.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				Log.e("test", "btnClick ...");
				btnClick();
				
			}
        });
        
       
        btn_close = (Button)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
				
	   }});
        isCreate=true;
        init();
    }
	/**
	 * Prepares the file on the probe player only to read its length, then resets it; milliseconds
	 * are truncated to whole seconds, so 125900 ms gives 125. Any caught exception leaves the
	 * result at 0.
	 */
	private int getCurPlayerDuration(String strMP3File)
	{
		int iDuration = 0;
		
		try 
		{
			mMediaPlayer.setDataSource(strMP3File);
			mMediaPlayer.prepare();
			
			iDuration = mMediaPlayer.getDuration();
			mMediaPlayer.reset();	
			
			iDuration = iDuration/1000;
		} 
		catch (IllegalStateException e) 
		{
			mMediaPlayer.reset();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return iDuration;
	}
	/**
	 * Pads minutes and seconds to two digits, so 125 seconds gives "02:05"; minutes are not folded
	 * into hours, so 6000 seconds shows "100:00".
	 */
	private String getCurPlayerDurationFormat(int iDuration)
	{		
		try 
		{
			String mm = "";
			String ss = "";
			
			int m = iDuration/60;
			if (m > 9)
			{
				mm = m + ":";
			}
			else
			{
				mm = "0" + m + ":";
			}
			
			int s = iDuration % 60;
			if (s > 9)
			{
				ss = ""+s;
			}
			else
			{
				ss = "0"+s;
			}
			
			return mm + ss;
			
		}
		catch (IllegalStateException e) 
		{
			mMediaPlayer.reset();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Does nothing when the file is missing. If playing, it pauses and saves the seek position;
	 * otherwise it sets the file and starts at the saved fraction, so a pause at 5000 resumes
	 * halfway. The refresh call only keeps going while playing.
	 */
	private void btnClick()
	{
		
		
		File file = new File(playFilePath);
		if (file.exists())
		{
			
			if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) 
			{
				btn_dlg_play.setBackgroundResource(R.drawable.playbox_play_0);
				
				mState = 2;
				RingPlayer.getShareRingPlayer().pausePlayback();
				
				currentPlayProgress = play_seek_bar.getProgress();
			}
			else
			{
				Log.e("test", "mState = "+mState);
				btn_dlg_play.setBackgroundResource(R.drawable.playbox_play_1);
				mState = 1;
				RingPlayer.getShareRingPlayer().setPlayFile(playFilePath);
				RingPlayer.getShareRingPlayer().startPlayback(
						(float)currentPlayProgress / SEEK_BAR_MAX);								
			}
			
			updateSeekBar();
		}		
	}
	 @Override
     public void dismiss() {
		 // Stops the refresh first, then stops playback and drops this listener so the shared
		 // player no longer calls into the closed dialog.
		 mStopUiUpdate = true;	
		 RingPlayer.getShareRingPlayer().stopPlayback();
		 RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
		 mState = 0;
		 // The duration probe's player is done with once the dialog closes.
		 mMediaPlayer.release();
		 Log.e("test", "dismiss**********");
		 super.dismiss();
     }
	@Override
	public void onStateChanged(int state) {
		Log.e("test", "============onStateChanged = "+state);
		if(state == RingPlayer.PLAYING_STATE)
		{
			btn_dlg_play.setBackgroundResource(R.drawable.playbox_play_1);
		}
    	else
    		btn_dlg_play.setBackgroundResource(R.drawable.playbox_play_0);
		// On finish the saved position returns to 0, so the next click plays from the start; the
		// null check covers the seek bar before onCreate assigns it.
		if(state == RingPlayer.FINISHED_STATE)
		{
			mState = state; 
			currentPlayProgress = 0;
			if(play_seek_bar!=null)
				play_seek_bar.setProgress(currentPlayProgress);
		}
		
		
	}
	@Override
	public void onStartOnlinePlay() {
		
	}
	@Override
	public void onOnlinePlayStop() {
		
	}
	@Override
	public void onError(int error) {
		Log.e("test", "recordPlayOnError...");
		
	}
    private void updateSeekBar() {
        if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) 
        {
            // Converts the player's fraction back to the 0 to 10000 scale, so 0.3 gives 3000.
            play_seek_bar.setProgress((int)(SEEK_BAR_MAX * RingPlayer.getShareRingPlayer().playProgress()));
            currentPlayProgress = play_seek_bar.getProgress();
            
            // keep refreshing while playback is running
            mHandler.postDelayed(mUpdateSeekBar, 25);
        }
     
    }
    
    private final Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            // Checked on each tick, so a tick already posted when dismiss runs does nothing and
            // the loop ends.
            if (!mStopUiUpdate) updateSeekBar();
        }
    };	
}
