/*
 * A label followed by an animated run of dots, both found as children after inflation. A Handler
 * drives the dots with three message codes: 0 starts the animation, 1 stops it and drops pending
 * ticks, and 2 is a tick. Each tick advances the dot count and reschedules itself 500 ms later
 * while started. Visibility changes, detaching from the window and setFinishedLoading send start
 * or stop messages, and setText holds its resource until the label exists.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.poker.R;

public class LoadingTextView extends RelativeLayout {

	private TextView loadingText;
	private TextView dotsText;
	/**
	 * Resource id saved by setText before inflation. 0 means none is pending.
	 */
	private int pendingTextRes;
	/**
	 * Grows by one on every tick. Only its value mod 4 chooses the dot string.
	 */
	private int dotCount = 1;

	/**
	 * The no-argument Handler binds to the creating thread's looper, so ticks and text updates run
	 * on that thread. started keeps more than one tick chain from running.
	 */
	private Handler handler = new Handler() {
		private boolean started;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {				
				case 0:
					/**
					 * Start the dots animation
					 */
					if (!started) {
						// Only the first start schedules a tick, so repeated start messages, such
						// as two setVisibility(VISIBLE) calls, do not run two chains.
						getUpdateHandler(LoadingTextView.this).sendEmptyMessageDelayed(2, 500);					
					}
					started = true;
					break;
				case 1:
					/**
					 * Stop the dots animation
					 */
					started = false;
					// Removing queued ticks stops the chain now rather than at the next tick.
					removeMessages(2);
					break;
				case 2:
					/**
					 * Dots animation runner.
					 */
					if (!started) return;
					setDotCount(LoadingTextView.this, getDotCount(LoadingTextView.this) + 1);
					// The count starts at 1 with a single dot shown. Ticks then move it to 2, 3, 4
					// and 5, showing two dots, three, none, then one again.
					switch (getDotCount(LoadingTextView.this) % 4) {
						case 0:
							getDotsText(LoadingTextView.this).setText("");
							break;
						case 1:
							getDotsText(LoadingTextView.this).setText(".");
							break;
						case 2:
							getDotsText(LoadingTextView.this).setText("..");
							break;
						case 3:
						default:
							getDotsText(LoadingTextView.this).setText("...");
							break;
					}
					getUpdateHandler(LoadingTextView.this).sendEmptyMessageDelayed(2, 500);
					break;
			}

		}
	};

	public LoadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static TextView getDotsText(LoadingTextView loadingTextView) {
		return loadingTextView.dotsText;
	}

	static Handler getUpdateHandler(LoadingTextView loadingTextView) {
		return loadingTextView.handler;
	}

	static int getDotCount(LoadingTextView loadingTextView) {
		return loadingTextView.dotCount;
	}

	static void setDotCount(LoadingTextView loadingTextView, int dotCount) {
		loadingTextView.dotCount = dotCount;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops ticking once the view leaves its window.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor the child lookups and animation are skipped.
		if (isInEditMode()) {
			return;
		}

		loadingText = (TextView) findViewById(R.id.txt_loading_text);
		// Applies a label resource requested before inflation.
		if (pendingTextRes != 0) {
			loadingText.setText(pendingTextRes);
		}
		dotsText = (TextView) findViewById(R.id.txt_loading_dots);
		dotsText.setText(".");
		// Starts the dots only if the view is already visible. Otherwise a later
		// setVisibility(VISIBLE) starts them.
		if (getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Needs inflation to have happened, since both text views are used directly. Calling
	 * super.setVisibility bypasses this class's override, so no start message follows the stop.
	 */
	public void setFinishedLoading(int resId) {
		// Stop the dots
		handler.sendEmptyMessage(1);
		dotsText.setText("");
		loadingText.setText(resId);
		super.setVisibility(View.VISIBLE);
	}

	/**
	 * Before inflation only the latest id is kept.
	 */
	public void setText(int resId) {
		if (loadingText != null) {
			loadingText.setText(resId);
		} else {
			pendingTextRes = resId;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// VISIBLE sends a start message. INVISIBLE and GONE both send a stop.
		handler.sendEmptyMessage(visibility == VISIBLE ? 0 : 1);
	}
}
