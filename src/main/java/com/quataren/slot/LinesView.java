/*
 * Draws the pay lines held in LinesSettings according to their state. State 2 draws them animated
 * and redraws every 500 ms, and state 1 draws them static and redraws on each animation frame. Any
 * other state, or no settings, draws nothing and schedules no further redraw.
 */
package com.quataren.slot;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.slot.LinesSettings;

public class LinesView extends View {
	private LinesSettings lines;

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (lines != null) {
			if (lines.getState() == 2) {
				lines.drawAnimated(canvas);
				postInvalidateDelayed(500L);
				return;
			}
			if (lines.getState() == 1) {
				lines.drawStatic(canvas);
				ViewCompat.postInvalidateOnAnimation(this);
				return;
			}
		}
	}

	public void setLines(LinesSettings l) {
		this.lines = l;
	}

	public LinesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinesView(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
	}
}
