/*
 * Plays one ring, from a local path or a stream URL, through the single MediaPlayer held in mp,
 * with a shared instance available through a lazy getter. setRingPath stops current playback
 * before switching the path. onlinePlay prepares asynchronously, and onPrepared starts playback
 * once the source is ready.
 */
package com.quatetia.baby.util;

import android.media.MediaPlayer;

import java.io.IOException;

public class RingStatusControl implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener{
	public final static int IDLE_STATE = 0;
	public final static int PLAYING_STATE = 1;
	public final static int PLAYING_PAUSED_STATE = 2;
	
	private static RingStatusControl shareRingStatusControl = null;
	private String ringPath = ""; 
	private MediaPlayer mp = new MediaPlayer();
	
	public RingStatusControl(){}
	
	public RingStatusControl(String path){
		this.ringPath = path; 
	}
	
	
	public static RingStatusControl getShareRingStatusControl(){
		// Created on first call and reused afterwards.
		if(shareRingStatusControl ==  null){
			shareRingStatusControl = new RingStatusControl();
		}
		return shareRingStatusControl;
	}
	/**
	 * 设置当前铃声的播放地址
	 */
	public void setRingPath(String path){
		// Stops first so the old track does not keep playing once the path changes.
		stop();
		this.ringPath = path;
	}
	
	public MediaPlayer getMediaPlayer(){
		return mp; 
	}
	public void localPlay(){
		try{
			// A new player is created each time; the previous one is released first.
			if(mp != null){
				mp.release();
			}
			mp = new MediaPlayer();
			mp.setDataSource(ringPath);
			// prepare blocks the caller until the source is ready; any failure is printed and
			// playback does not start.
			mp.prepare();
			mp.start();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public void onlinePlay(){
	     try {
	        	// After stop there is no player, and a used one must be reset before a new source.
	        	if(mp == null){
	        		mp = new MediaPlayer();
	        	}else{
	        		mp.reset();
	        	}
	        	mp.setDataSource(ringPath); 
	        	// Returns at once; playback begins later in onPrepared.
	        	mp.prepareAsync();
	        	mp.setOnBufferingUpdateListener(this);
				mp.setOnPreparedListener(this);
	        } catch (IOException ex) {
	        	ex.printStackTrace();
	        }
	        
	}
	
	public void stop(){
		if(mp != null){
			// Only a playing player is released; a paused or merely prepared one stays in mp.
			// After release mp is null, so getMediaPlayer can then return null.
			if(mp.isPlaying()){ 
				mp.stop();
				mp.release();
				mp = null ; 
			}
		}
	}
	public void pause(){
		if(mp != null){
			if(mp.isPlaying()){
				mp.pause();
			}
		}
	}
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
		
	}
	@Override
	public void onPrepared(MediaPlayer arg0) {
		// Starts whatever player mp holds when the callback runs, not the argument passed in.
		mp.start();
	}

}
