/*
 * Counts down one player's turn on a PlayerView, driven by repeated calls to update from outside.
 * setDuration must come before start, because start clamps the elapsed time to the duration and
 * update divides by it. When the remaining time first drops to 30% of the duration, a hero player
 * gets a warning sound and a vibration, once per turn.
 */
package tableui;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;

import app.support.FeedbackManager;

import com.quataren.poker.widget.table.PlayerView;

public final class TurnTimer {
	private boolean running;
	private long startTime;
	/** Current turn duration */
	private float duration;
	private int warnThreshold;
	private boolean warned;
	private PlayerView playerView;

	public void setDuration(int turnDuration) {
		duration = turnDuration;
		warnThreshold = (int) (duration * 0.3);
	}

	public void start(PlayerView bar, int elapsed) {
		stop();
		if (elapsed < 0) {
			elapsed = 0;
		} else if (elapsed > duration) {
			elapsed = (int) duration;
		}
		playerView = bar;
		running = true;
		// A turn that resumes already inside the warning window, say 25000 of 30000 ms elapsed
		// with a 9000 ms threshold, does not warn.
		warned = duration - elapsed <= warnThreshold;
		startTime = SystemClock.uptimeMillis() - elapsed;
	}

	public void stop() {
		running = false;
		if (playerView != null) {
			playerView.resetTimer();
			playerView = null;
		}
	}

	/**
	 * Called periodically to update the remaining time shown on the
	 * current player view.
	 */
	public void update() {
		if (!running || playerView == null) {
			stop();
			return;
		}
		int remaining = (int) (startTime + (long) duration - SystemClock.uptimeMillis());
		float progress = remaining / duration;
		if (progress < 0) {
			progress = 0;
		} else if (progress > 1) {
			progress = 1;
		}
		if (remaining <= warnThreshold && !warned && playerView.isHero()) {
			warned = true;
			FeedbackManager.getInstance(playerView.getContext()).playTurnWarning();
			((Vibrator) playerView.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
		}
		playerView.setTimeViewProgress(progress);
		if (progress <= 0) {
			stop();
		}
	}
}
