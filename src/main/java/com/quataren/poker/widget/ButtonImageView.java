/*
 * An ImageView that gives itself button feedback from its drawable state. On each state change it
 * tints with getPressedFilter while enabled and pressed, and fades to getDisabledAlpha while
 * disabled. Subclasses change the look by overriding those two methods, and a mirror flag flips
 * the drawing horizontally.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ButtonImageView extends ImageView {
	
	private static final LightingColorFilter pressedFilter = new LightingColorFilter(0xffdddddd, 0);

	private boolean mirror;
		
	public ButtonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Applies the enabled or disabled look at once, before any state change arrives.
		drawableStateChanged();
	}
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		boolean pressed = false;
		boolean enabled = false;
		for (int state : this.getDrawableState()) {
			if (state == android.R.attr.state_pressed) {
				pressed = true;
			}
			if (state == android.R.attr.state_enabled) {
				enabled = true;
			}
		}
		if (enabled) {
			setAlpha(255);			
			setColorFilter(pressed ? getPressedFilter() : null);
		} else {
			setAlpha(getDisabledAlpha());
			setColorFilter(null);
		}
		
	}
	protected int getDisabledAlpha() {
		// Uses the 0 to 255 scale of setAlpha(int), so a disabled button draws at 40/255, about 16
		// percent opacity.
		return 40;
	}
	protected ColorFilter getPressedFilter() {
		return pressedFilter;
	}
	
	public ButtonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawableStateChanged();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Scaling x by -1 flips the drawing around the left edge, and translating by minus the
		// width brings it back into view. With width 80, x=0 lands at 80 and x=80 lands at 0.
		if (mirror) {
			canvas.scale(-1, 1);
			canvas.translate(-getWidth(), 0);
			super.onDraw(canvas);
			
		} else {
			super.onDraw(canvas);
		}
	}
	/**
	 * Takes effect on the next draw, because no invalidate is issued here.
	 */
	public void setMirror(boolean mirror) {
		this.mirror = mirror;		
	}
}
