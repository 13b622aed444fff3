/*
 * Wraps a single shared MediaPlayer for local files and streams, and reports every state change,
 * stream start and stop, and error to one listener. Local files are prepared synchronously in
 * startPlayback, and streams asynchronously in onlinePlay with the start deferred to onPrepared.
 * release is the one place a player is stopped and dropped, so the completion and error callbacks
 * and stopPlayback all leave mPlayer null.
 */
package com.quatetia.baby.record;

import android.media.MediaPlayer;

import java.io.File;

/**
 * The one MediaPlayer of the app. States: 0 idle, 1 playing, 2 paused, 3 finished; every change
 * is reported to the listener.
 */
public class RingPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onStartOnlinePlay();

		void onOnlinePlayStop();

		void onError(int error);
	}

	public static final int IDLE_STATE = 0;
	public static final int PLAYING_STATE = 1;
	public static final int PAUSED_STATE = 2;
	public static final int FINISHED_STATE = 3;

	private static RingPlayer shareRingPlayer;

	private MediaPlayer mPlayer;
	private String mPlayFile = "";
	private int mState = IDLE_STATE;
	private boolean mOnline = false;
	private int mOnlineStart = 0;
	private OnStateChangedListener mListener;

	public static synchronized RingPlayer getShareRingPlayer() {
		if (shareRingPlayer == null)
			shareRingPlayer = new RingPlayer();
		return shareRingPlayer;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	/** A new file stops what is playing; the same file keeps a paused position. */
	public void setPlayFile(String pathOrUrl) {
		// A null path always stops playback, even when nothing new is set.
		if (pathOrUrl == null || !pathOrUrl.equals(mPlayFile)) {
			stopPlayback();
			mPlayFile = pathOrUrl;
		}
	}

	public File sampleFile() {
		return new File(mPlayFile == null ? "" : mPlayFile);
	}

	public int state() {
		return mState;
	}

	/** Starts the set file at the given fraction of its length (0..1). */
	public void startPlayback(float fraction) {
		try {
			// A paused player is resumed without preparing again; any other state starts a fresh,
			// synchronously prepared player.
			if (mPlayer == null || mState != PAUSED_STATE) {
				release();
				mOnline = false;
				mPlayer = newPlayer();
				mPlayer.setDataSource(mPlayFile);
				mPlayer.prepare();
			}
			// e.g. fraction 0.25 of a 20000 ms file seeks to 5000 ms.
			mPlayer.seekTo((int) (fraction * mPlayer.getDuration()));
			mPlayer.start();
			setState(PLAYING_STATE);
		} catch (Exception e) {
			e.printStackTrace();
			release();
			setState(IDLE_STATE);
			// Any failure leaves no player and the idle state, and is reported as error 0.
			if (mListener != null)
				mListener.onError(0);
		}
	}

	/** Streams url asynchronously from start ms; onStartOnlinePlay is reported once it plays. */
	public void onlinePlay(String url, int start) {
		stopPlayback();
		mPlayFile = url;
		mOnline = true;
		mOnlineStart = start;
		try {
			mPlayer = newPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setDataSource(url);
			// Preparation finishes in onPrepared, which seeks to mOnlineStart and starts playback.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			if (mListener != null)
				mListener.onError(0);
		}
	}

	public void pausePlayback() {
		if (mPlayer != null && mState == PLAYING_STATE) {
			mPlayer.pause();
			setState(PAUSED_STATE);
		}
	}

	public void stopPlayback() {
		if (mPlayer == null)
			return;
		release();
		setState(IDLE_STATE);
	}

	public void clear() {
		stopPlayback();
		mPlayFile = "";
	}

	/** Position of playback as a fraction 0..1 of the length. */
	public float playProgress() {
		if (mPlayer == null)
			return 0;
		int duration = mPlayer.getDuration();
		return duration > 0 ? (float) mPlayer.getCurrentPosition() / duration : 0;
	}

	private MediaPlayer newPlayer() {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		return player;
	}

	private void release() {
		if (mPlayer != null) {
			try {
				// stop throws IllegalStateException for a player never started, e.g. a stream
				// still preparing; release must still run.
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void setState(int state) {
		// Listeners are told only of actual changes.
		if (state == mState)
			return;
		mState = state;
		if (mListener != null)
			mListener.onStateChanged(state);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Ignores a player that was replaced or released before it finished preparing.
		if (mp != mPlayer)
			return;
		mp.seekTo(mOnlineStart);
		mp.start();
		setState(PLAYING_STATE);
		if (mListener != null)
			mListener.onStartOnlinePlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		setState(FINISHED_STATE);
		if (mOnline && mListener != null)
			mListener.onOnlinePlayStop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		setState(IDLE_STATE);
		if (mListener != null) {
			if (mOnline)
				mListener.onOnlinePlayStop();
			mListener.onError(what);
		}
		// Returning true keeps MediaPlayer from also calling onCompletion for this error.
		return true;
	}
}
