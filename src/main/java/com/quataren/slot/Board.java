/*
 * Runs one spin of a row of SlotColumn children. attach collects the columns, motion settings,
 * haptics and timeout handler, so it must run before startSpin. startSpin sets every column moving
 * with stops staggered 150 ms apart, and onDraw then steps the columns on each frame. setResult
 * hands each column its reel symbols, and each column reports back through onColumnStopped; after
 * the last one, finishSpin highlights the winning lines and notifies the SlotMachine. A
 * TimeoutHandler on the main looper replaces a result that is more than 30 seconds late with a
 * locally made spin.
 */
package com.quataren.slot;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import app.slot.Clock;
import app.slot.LinesSettings;
import app.slot.PayLineRenderer;
import app.slot.ReelMotion;
import app.slot.SlotGrid;
import app.slot.SlotLayout;
import app.slot.SlotSymbol;
import app.slot.SpinFactory;
import app.slot.SymbolSpan;

import app.support.Haptics;

import java.util.ArrayList;
import java.util.List;

import app.protocol.ByteStream;

public final class Board extends LinearLayout {
	boolean spinning;
	private long spinStartTime;
	private int stoppedColumns;
	private SlotGrid result;
	private LinesSettings lines;
	private LinesView linesView;
	private SlotMachine slotMachine;
	ArrayList columns;
	private ReelMotion speedSettings;
	private Haptics hapticManager;
	private boolean stopRequested;
	private long lastStepTime;
	private boolean hasPerformanceSample;
	private int frameCount;
	private boolean slowDevice;
	private long sampleStartTime;
	private boolean measuring;
	private TimeoutHandler handler;

	public Board(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turns each result entry of the stored grid into a highlighted pay line: lineId picks the
	 * line from LinesSettings, and offset and count form its span. A null list adds no wins.
	 */
	private void dispatchResults() {
		ArrayList results = result.getLines();
		if (results != null) {
			int i1 = 0;
			for (int count = results.size(); i1 < count; i1++) {
				ByteStream.ResultEntry r = (ByteStream.ResultEntry)results.get(i1);
				addWin(lines.getLine(r.lineId), new SymbolSpan(null, r.offset, r.count));
			}
		}
	}

	private int getColumnCount() {
		return columns.size();
	}

	/**
	 * Results must be dispatched before result is cleared, because dispatchResults reads it.
	 * Cancelling the handler stops the watchdog for the finished spin.
	 */
	private void finishSpin() {
		dispatchResults();
		result = null;
		spinning = false;
		linesView.invalidate();
		slotMachine.finishSpin();
		stopRequested = false;
		handler.cancelTimeout();
	}

	/**
	 * Gives each column a new stop time of now plus delayMs plus that column's own stagger. It
	 * does nothing when no spin is running.
	 */
	private void scheduleColumns(int delayMs) {
		if (isSpinning()) {
			for (int idx = 0; idx < columns.size(); idx++) {
				SlotColumn col = (SlotColumn)columns.get(idx);
				col.startDelay(delayMs);
			}

		}
	}

	public void attach(SlotMachine g) {
		super.setWillNotDraw(false);
		this.slotMachine = g;
		this.lines = g.getLines();
		this.linesView = g.getLinesView();
		columns = new ArrayList();
		ArrayList symbols = SlotSymbol.getSymbols(getContext());
		// Counts only SlotColumn children, so other child views do not shift the column numbers.
		byte colIdx = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View childAt = getChildAt(i);
			if (childAt instanceof SlotColumn) {
				SlotColumn column = (SlotColumn)childAt;
				column.setup(symbols, colIdx);
				columns.add(column);
				colIdx++;
			}
		}
		// The timeout checks run on the main looper, where the views are.
		this.handler = new TimeoutHandler(Looper.getMainLooper());
		speedSettings = ReelMotion.createDefault();
		speedSettings.scale(SlotLayout.getInstance().getHalfUnit());
		hapticManager = Haptics.create(getContext());
	}

	public boolean isSpinning() {
		return spinning;
	}

	/**
	 * State 1 makes LinesView draw the static highlights and keep redrawing.
	 */
	public void addWin(PayLineRenderer line, SymbolSpan span) {
		line.highlight(span);
		lines.addLine(line);
		lines.setState(1);
	}

	public List<SlotColumn> getColumns() {
		return columns;
	}

	public ReelMotion getSpeedSettings() {
		return speedSettings;
	}

	/**
	 * Counts the stop reports, and the last column to stop finishes the spin. The first stop gives
	 * haptic effect 1 only when no fast stop was requested.
	 */
	public void onColumnStopped(final SlotColumn column) {
		stoppedColumns++;
		if (stoppedColumns >= getColumnCount()) {
			finishSpin();
		} else if (stoppedColumns == 1 && !stopRequested) {
			hapticManager.perform(1);
		}

	}

	/**
	 * Only when no fast stop was requested: a zero val plays effect 2, a val above ten times
	 * timingType cancels vibration, and anything else plays effect 3. For example, with timingType
	 * 5, a val of 51 or more cancels.
	 */
	public void vibrateForTiming(int timingType, long val) {
		if (!stopRequested) {
			if (val == 0L) {
				hapticManager.perform(2);
			} else if (val > timingType * 10) {
				hapticManager.cancel();
			} else {
				hapticManager.perform(3);
			}

		}
	}

	/**
	 * Returns false when a spin is already running, and throws if any column is still moving.
	 */
	public boolean startSpin() {
		if (spinning) {
			return false;
		}
		for (Object item : columns) {
			SlotColumn column = (SlotColumn)item;
			if (column.isIdle()) {
				continue;
			}
			throw new IllegalStateException();
		}

		spinning = true;
		spinStartTime = Clock.now();
		stoppedColumns = 0;
		lines.clearWins();
		lines.setState(0);
		// Frame timing is sampled on the first spin and again on every spin while the device
		// counts as slow, so a device that has become faster can drop the double step.
		if (!hasPerformanceSample || slowDevice) {
			measuring = true;
		}
		int delay = 0;
		// Columns after the first get stop delays of 150, 300, 450 ms and so on. The first
		// column's stopDelay is not set here.
		for (int idx = 1; idx < columns.size(); idx++) {
			delay += 150;
			SlotColumn column = (SlotColumn)columns.get(idx);
			column.setStopAddTime(delay);
		}

		for (Object item : columns) {
			((SlotColumn)item).beginStop();
		}

		hapticManager.perform(0);
		if (result != null) {
			setResult(result);
		}
		linesView.invalidate();
		invalidate();
		// Arms the watchdog to fire 30 seconds from now; finishSpin or a detach cancels it.
		handler.scheduleTimeout();

		return true;
	}

	public void runNormalStop() {
		stopRequested = false;
		// Columns stop 795 ms from now plus their stagger. A normal stop also re-enables the stop
		// haptics.
		scheduleColumns(795);
	}

	public void runFastStop() {
		stopRequested = true;
		// Stops the columns at their stagger alone, and mutes the first-stop and timing haptics.
		scheduleColumns(0);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the watchdog at once, because detaching removed its pending message.
		if (spinning) {
			handler.startWatchdog();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.cancelTimeout();
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		long now;

		// sample 20 frames to find out whether the columns need a double step per frame
		if (measuring) {
			if (sampleStartTime == 0) {
				sampleStartTime = Clock.now();
			}
			frameCount++;
			if (frameCount == 20) {
				// This is the average frame time in ms over 20 frames. For example, 600 ms across
				// 20 frames gives 30, which is above 25 ms, so the device is marked slow and each
				// column takes two steps per frame.
				int i = (int)(Clock.now() - sampleStartTime) / 20;
				slowDevice = i > 25;
				hasPerformanceSample = true;
				measuring = false;
				sampleStartTime = 0;
				frameCount = 0;
			}
		}
		if (spinning) {
			now = Clock.now();
			// Columns step only when more than 10 ms have passed since their last step.
			if (now - lastStepTime > 10L) {
				for (int idx = 0; idx < columns.size(); idx++) {
					SlotColumn column = (SlotColumn)columns.get(idx);
					column.stepState();
					if (slowDevice) {
						column.stepState();
					}
					ViewCompat.postInvalidateOnAnimation(column);
				}
				lastStepTime = now;
			}
			// Keeps the frame loop going; once spinning is false, onDraw stops requesting frames.
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public void setResult(SlotGrid glob) {
		if (spinning) {
			long now = Clock.now();
			long elapsedTime = now - spinStartTime;
			// A result that arrives after 1590 ms, the columns' own default stop delay, makes them
			// stop without further waiting.
			if (elapsedTime > 1590L) {
				scheduleColumns(0);
			}
			// Each reel array goes to the column with the same index, so the grid must not have
			// more reels than there are columns.
			result = glob;
			SlotSymbol syms[][] = glob.getReels();
			for (int idx = 0; idx < syms.length; ++idx) {
				((SlotColumn)columns.get(idx)).setResult(syms[idx]);
			}

			return;
		}
	}

	static long getSpinStartTime(Board g) {
		return g.spinStartTime;
	}

	/**
	 * Every message uses what 0, so cancelTimeout removes any pending check.
	 */
	final class TimeoutHandler extends Handler {

		public void scheduleTimeout() {
			cancelTimeout();
			sendEmptyMessageDelayed(0, 30000L);
		}

		public void startWatchdog() {
			cancelTimeout();
			sendEmptyMessage(0);
		}


		public void cancelTimeout() {
			removeMessages(0);
		}

		@Override
		public void handleMessage(Message message) {
			if (Board.this.spinning) {
				long now = Clock.now();
				// after 30 seconds without a result, stop with a locally made spin
				if (now - getSpinStartTime(Board.this) > 30000L) {
					runFastStop();
					setResult(SpinFactory.createSpin(getContext()));
				}

				// While the spin lasts, the check repeats every second until finishSpin cancels
				// it.
				sendEmptyMessageDelayed(0, 1000L);
			}
		}

		public TimeoutHandler(Looper looper) {
			super(looper);
		}
	}

}
