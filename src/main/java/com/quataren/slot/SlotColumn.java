package com.quataren.slot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.slot.Clock;
import app.slot.MathUtils;
import app.slot.ReelMotion;
import app.slot.SlotLayout;
import app.slot.SlotSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The SlotColumn class is a custom view that draws a column in the viewport.
 * It also has the intelligence to get spinning, and to stop properly in place.
 * The state of the column is always advanced by Board (invoked from an onDraw loop)
 * 
 */
public final class SlotColumn extends View {
	/**
	 * These statics are shared by all columns; the last setup or beginStop call sets them for all.
	 */
	private static int numItems;
	private static int itemMask;
	private static Random random;
	private static float maxSpeed;
	private static float minSpeed;


	// how far over we will spin (in pixels) as we decelerate into our
	// stop position
	private static float overshootDistance;
	// how far we slow down (in pixels) as we move into the stop position
	private static float slowdownDistance;

	private static float bounceSpeed;

	/* how much inter-symbol spacing we impose */
	private static int symbolSpacing;


	private Board parent;

	private byte index;
	// geometry data -- the width we clip to, and the height of a symbol
	// note that this includes the spacing between the symbols
	private int itemHeight;
	private int clipWidth;
	private Rect clipRect;


	// this is the "generator" list, i.e. a list of symbols pseudo-randomly
	// arranged to give us each (presumably infinite) imaginary item.
	private ArrayList strip;

	// state field:
	// 0=idle
	// 1=moving back onto the target after the overshoot
	// 2=decelerating past the target (overshoot)
	// 3=spinning
	private byte state;

	// current offset of the strip in pixels.
	private float offset;

	// our current velocity, in pixels per step
	private float velocity;

	// the factor the velocity is multiplied by on each step
	private float deceleration;

	private long delayStart;
	// extra delay added to the stop time, so the columns stop one after another
	private int stopDelay;
	private long stopTime;

	// set once we reach full speed; the stop target is computed as soon
	// as the result is known as well
	private boolean stopScheduled;

	// when we are stopping, this is where we want to end up.
	private float targetOffset;

	// height of a symbol cell, without the spacing
	private int itemOffset;

	private int stopIndex;
	private boolean stopComputed;

	private SlotSymbol[] previousResult;
	private int previousStopIndex;

	private SlotSymbol[] result;
	private static int loopHeight;

	public SlotColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlotColumn(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
	}

	/*
	 * computes the strip index (and offset) to stop at: far enough ahead to
	 * spin at full speed until the stop time, and at least twice the slowdown
	 * distance, rounded to the nearest item mark.
	 * 
	 * prereq: stopScheduled set, stopComputed=false
	 */
	private void computeStopTarget() {
		// The target is computed once per spin. It is reached either from advance at full speed or
		// from setResult, whichever comes second.
		if (result == null || stopComputed) {
			return;
		}

		if (!stopScheduled) {
			throw new IllegalStateException();
		}

		int stopDiff = (int)(stopTime - now());
		if (stopDiff < 0) {
			stopDiff = 0;
		}
		// This counts 15 ms steps, rounded up; 1600 ms gives 106 steps with 10 ms left over, so
		// 107.
		int itemsToStop = stopDiff / 15;
		if (stopDiff % 15 != 0) {
			itemsToStop++;
		}

		float distance = (float)itemsToStop * maxSpeed;
		float minDist = slowdownDistance * 2.0f;
		if (distance < minDist) {
			distance = minDist;
		}

		// This rounds to the nearest item mark. With itemHeight 110, offset 250 and distance 1000,
		// 1250 / 110 ≈ 11.4 rounds to 11, so the target is 1210.
		stopIndex = Math.round((distance + offset) / (float)itemHeight);
		targetOffset = stopIndex * itemHeight;
		stopComputed = true;
	}

	private void buildStrip() {
		ArrayList items = SlotSymbol.getSymbols(getContext());
		ArrayList symbols = new ArrayList(64);

		int total = 0;
		for (Object o : items) {
			SlotSymbol sym = (SlotSymbol)o;
			int payout = sym.getPayout();
			total += payout;
		}

		// we try for a 64-size strip, each symbol weighted by its payout.
		// any shortfall from rounding is topped up below.
		final int desiredSize = 64;
		for (Object o : items) {
			SlotSymbol sym = (SlotSymbol)o;
			float unit = (float)sym.getPayout();
			unit /= total;
			unit *= desiredSize;

			// Counts are floored; a weight of 6.4 adds 6. The shortfall is filled below in list
			// order until the strip holds 64.
			int count = (int)unit;
			if (symbols.size() + count > desiredSize) {
				count = desiredSize - symbols.size();
			}
			for (int idx = 0; idx < count; ++idx) {
				symbols.add(sym);
			}
		}

		while (symbols.size() < desiredSize) {
			for (Object o : items) {
				symbols.add((SlotSymbol)o);
				if (symbols.size() >= desiredSize) {
					break;
				}
			}

		}

		Collections.shuffle(symbols, getRandom());
		this.strip = symbols;

		int size = symbols.size();
		if (numItems > 0 && numItems != size) {
			Log.e("slots", "sNumItems not same as before. now=" + numItems + " then=" + size);
		}
		// The strip size must be a power of two so that idx & itemMask wraps. With 64 items the
		// mask is 63, and index 70 maps to 6.
		if (!MathUtils.isPowerOfTwo(size)) {
			throw new IllegalStateException("numItems must be power of 2, is=" + size);
		} else {
			numItems = size;
			itemMask = numItems - 1;
		}
	}

	// return item at the given index, either the final result,
	// the previous result, or from the strip
	private SlotSymbol itemAt(int idx) {
		// The three strip slots at stopIndex show the result. The previous result stays at its old
		// slots until it scrolls out.
		if (stopComputed && idx >= stopIndex && idx < 3 + stopIndex) {
			return result[idx - stopIndex];
		}

		if (previousResult != null && idx >= previousStopIndex && idx < 3 + previousStopIndex) {
			if (idx == 0) {
				Log.d("slots", "USING OLDRESULT idx=" + idx);
			}

			return previousResult[idx - previousStopIndex];
		}

		return (SlotSymbol)strip.get(idx & itemMask);
	}

	private void loadSpeedSettings() {
		ReelMotion motion = parent.getSpeedSettings();
		if (motion == null) {
			Log.e("slots", "speedsettings null");
			return;
		}

		minSpeed = motion.getStartSpeed();
		maxSpeed = motion.getMaxSpeed();
		slowdownDistance = motion.getSlowdownDistance();
		overshootDistance = motion.getOvershootDistance();
		bounceSpeed = motion.getBounceSpeed();
	}

	private static long now() {
		return Clock.now();
	}

	// get a random number generator
	private static Random getRandom() {
		if (random == null) {
			random = new Random();
		}

		return random;
	}

	private void scheduleStop() {
		startDelay(1590);
	}

	/**
	 * Velocity is scaled each step and clamped to between minSpeed and maxSpeed. The first time it
	 * hits maxSpeed, the stop is scheduled.
	 */
	private void advance() {
		velocity *= deceleration;
		if (velocity < minSpeed) {
			velocity = minSpeed;
		}
		if (velocity >= maxSpeed) {
			if (!stopScheduled) {
				stopScheduled = true;
				computeStopTarget();
			}
			velocity = maxSpeed;
		}
		offset += velocity;

	}

	public void setup(ArrayList list, byte i) {
		this.index = i;
		parent = (Board)getParent();

		symbolSpacing = (int)SlotLayout.getInstance().getSpacing();

		buildStrip();

		clipWidth = (int)Math.ceil(SlotLayout.getInstance().getCellWidth());
		itemOffset = (int)Math.ceil(SlotLayout.getInstance().getCellHeight());

		itemHeight = itemOffset + symbolSpacing;
		// With a cell height of 100 and spacing of 10, itemHeight is 110 and loopHeight is 320.
		loopHeight = itemHeight * 3 - symbolSpacing;
	}

	public boolean isIdle() {
		return state == 0;
	}

	public int getIdx() {
		return index;
	}

	public SlotSymbol[] getResult() {
		return result;
	}

	/**
	 * This only starts from idle; calls at any other time are ignored.
	 */
	public void beginStop() {
		if (state != 0) {
			return;
		}

		// this sets maxSpeed, minSpeed, slowdownDistance, overshootDistance and bounceSpeed
		loadSpeedSettings();
		previousResult = result;
		previousStopIndex = stopIndex;
		stopComputed = false;
		result = null;
		stopScheduled = false;
		targetOffset = -1;
		// A factor of 1.1 speeds up from minSpeed to maxSpeed.
		deceleration = 1.1f;
		velocity = minSpeed;
		state = 3;
		// The default stop comes 1590 ms from now, plus stopDelay.
		scheduleStop();
	}

	public void stepState() {
		if (state == 3) {
			advance();
			// Within slowdownDistance of the target, the offset snaps there and the column starts
			// to slow down.
			if (stopComputed && offset >= (targetOffset - slowdownDistance)) {
				offset = targetOffset - slowdownDistance;
				state = 2;
				deceleration = 0.9f;
			}
		} else if (state == 2) {
			advance();
			// The column slides past the target by overshootDistance, then bounces back.
			if (offset >= (targetOffset + overshootDistance)) {
				offset = targetOffset + overshootDistance;
				state = 1;
				velocity = bounceSpeed;
			}
		} else if (state == 1) {
			offset -= velocity;
			velocity *= 0.9f;
			if (velocity < minSpeed) {
				velocity = minSpeed;
			}
			// The column lands exactly on the target before it reports to Board.
			if (offset <= targetOffset) {
				offset = targetOffset;
				velocity = 0;
				state = 0;
				parent.onColumnStopped(this);
			}
		}
	}

	public void startDelay(int delay) {
		delayStart = now();
		stopTime = delayStart + delay + stopDelay;
	}


	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// define clip rect that's the same width as the symbols are
		if (clipRect == null) {
			int clipHeight = getHeight();
			clipRect = new Rect(0, 0, this.clipWidth, clipHeight);
		}

		canvas.clipRect(clipRect);
		int o = (int)offset;

		// With offset 250 and itemHeight 110, arrOffs is 2 and remainder is 30, so y = 320 + 30 −
		// 100 = 250. Indexes 2 to 5 are drawn, moving upward.
		int arrOffs = o / itemHeight;
		int remainder = o - itemHeight * arrOffs;
		int y = loopHeight + (remainder - itemOffset);

		// draw three symbols, plus one more when the strip is
		// between two item marks
		int itemEnd = arrOffs + 3;
		if (remainder > 0) {
			itemEnd = arrOffs + 4;
		}

		// the symbols are drawn bottom to top!
		for (int idx = arrOffs; idx < itemEnd; idx++, y -= itemHeight) {
			SlotSymbol item = itemAt(idx);
			canvas.drawBitmap(item.getBitmap(), 0, y, null);
		}

	}

	public void setResult(SlotSymbol[] column) {
		if (column == null) {
			throw new NullPointerException();
		}
		// A result is ignored while the column is idle.
		if (state == 0) {
			return;
		}

		result = column;

		// any remaining correction
		if (stopScheduled) {
			computeStopTarget();
		}

	}

	public void setStopAddTime(int addTime) {
		stopDelay = addTime;
	}

}
