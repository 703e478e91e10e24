package com.quataren.poker.view.table;

import android.os.SystemClock;

import com.quataren.poker.util.AudioPlayer;

/**
 * Drives one seat's countdown bar. update() has to be called repeatedly: each call resizes the bar
 * and stops the timer once no time is left.
 */
public final class ActionTimer {
	@SuppressWarnings("unused")
	static final String TAG = "ActionTimer";
	
	public static final int TIMEOUT = 20 * 1000;
	public static final int WARNING_TIME = 7 * 1000;

	private final int mTimeout;
	private PlayerView mPlayerView;
	private boolean mRunning;
	private boolean mWarningPlayed;
	private long mActStartTime;

	public ActionTimer(int timeout) {
		mTimeout = timeout;
	}

	public void update() {
		if (mRunning && mPlayerView != null) {
			final int timeLeft = (int) (mActStartTime + mTimeout - SystemClock
					.elapsedRealtime());
			float percent = (float) timeLeft / (float) mTimeout;
			
			if (percent < 0) {
				percent = 0;
			} else if (percent > 1) {
				percent = 1;
			}
			
			if (mPlayerView.isMyPlayer()) {
				if (!mWarningPlayed && timeLeft <= WARNING_TIME) {
					mWarningPlayed = true;
					AudioPlayer.getInstance(mPlayerView.getContext()).play(0);
				}
			}

			mPlayerView.setTimeViewProgress(percent);
			
			if (percent <= 0) {
				stop();
			}
		} else {
			// With no running timer or no view, stop() only clears state.
			stop();
		}
	}

	/**
	 * Starts the timer for the supplied <code>playerView</code>.
	 * The timer will visually present the starting point of the timer,
	 * based on the amount of <code>millisElapsed</code>.
	 * 
	 * @param playerView
	 * @param millisElapsed If less than zero, zero will be used. If more
	 * than the timeout given to the constructor, that timeout will
	 * be used.
	 */
	public void start(PlayerView playerView, int millisElapsed) {
		stop();
		
		if (millisElapsed < 0) {
			millisElapsed = 0;
		} else if (millisElapsed > mTimeout) {
			millisElapsed = mTimeout;
		}
		
		mPlayerView = playerView;
		mRunning = true;
		// If the time left is already inside the warning window, the sound is marked as played so
		// it never fires this turn. For example, 15000 ms elapsed leaves 5000 ms, which is at most
		// 7000.
		mWarningPlayed = mTimeout - millisElapsed <= WARNING_TIME;
		// Backdates the start so the first update already shows millisElapsed used up.
		mActStartTime = SystemClock.elapsedRealtime() - millisElapsed;
		
		playerView.activateTimeView();
	}

	/**
	 * Starts the timer for the supplied <code>playerView</code>.
	 * 
	 * @param playerView
	 */
	public void start(PlayerView playerView) {
		start(playerView, 0);
	}

	public void stop() {
		mRunning = false;
		
		if (mPlayerView != null) {
			mPlayerView.inactivateTimeView();
			mPlayerView = null;
		}
	}
}
