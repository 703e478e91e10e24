/*
 * Shows one achievement at a time in a single view and queues any that arrive while it is visible.
 * display fades the view in and schedules an automatic fade-out after a configured delay, and a
 * tap hides it at once. Both hide paths end in showNext, which takes the next queued achievement,
 * so the queue drains one entry per hide.
 */
package tableui;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.support.FeedbackManager;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.xp.Achievement;
import com.quataren.poker.widget.table.GainedAchievementView;

import java.util.LinkedList;

public class AchievementPopup {

	private GainedAchievementView view;
	private Handler handler = new Handler();
	/**
	 * Achievements received while the view was visible, shown in arrival order.
	 */
	private LinkedList pending = new LinkedList();
	private final int animDuration;
	private final int hideDelay;

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide(false);
		}
	};

	public AchievementPopup(GainedAchievementView view) {
		this.view = view;
		animDuration = view.getResources().getInteger(R.integer.config_achievementAnimationDuration);
		hideDelay = view.getResources().getInteger(R.integer.config_achievementHideDelay);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide(true);
			}
		});
		// Starts hidden; with an empty queue showNext does nothing.
		hide(true);
	}

	private void showNext() {
		if (pending.isEmpty()) {
			return;
		}
		Achievement next = (Achievement) pending.removeFirst();
		display(next, false);
	}

	public void hide(boolean instant) {
		// Cancels the pending auto-hide so that a tap does not cause a second fade later.
		handler.removeCallbacks(hideRunnable);
		if (instant) {
			view.setVisibility(View.GONE);
			showNext();
		} else {
			Animation myFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			myFadeOutAnimation.setDuration(animDuration);
			myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
					showNext();
				}
			});
			view.startAnimation(myFadeOutAnimation);
		}
	}

	public void show(Achievement achievement) {
		display(achievement, false);
	}

	public void display(Achievement achievement, boolean instant) {
		// Visibility acts as the busy flag: during a fade-out the view is still VISIBLE, so a new
		// achievement waits in the queue until the view is set GONE.
		if (view.getVisibility() == View.VISIBLE) {
			pending.addLast(achievement);
			return;
		}
		FeedbackManager.getInstance(view.getContext()).playSound(10);
		// Removing any earlier timer before posting leaves at most one auto-hide queued.
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, hideDelay);
		view.setAchievement(achievement);
		view.setVisibility(View.VISIBLE);
		if (!instant) {
			Animation myFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
			myFadeInAnimation.setDuration(animDuration);
			view.startAnimation(myFadeInAnimation);
		}
	}
}
