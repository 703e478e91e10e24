/*
 * A text view whose glyphs are painted with a horizontal three-color gradient spanning its full
 * width. The shader is rebuilt on each size change and set on the text paint just before each
 * draw.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {

	private Shader gradient;
	
	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Before the first non-zero size there is no shader, and the text draws with the paint's
		// normal color.
		if (gradient != null) {
			getPaint().setShader(gradient);
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero width would put the gradient's start and end at the same point, so the rebuild is
		// skipped and any earlier shader stays.
		if (w == 0) return;
		// Stops at 0, 0.5 and 1 place the middle color at the horizontal center. CLAMP extends the
		// edge colors past the view's width.
		gradient = new LinearGradient(0, 0, w, 0, new int[] { 
				Color.parseColor("#FFD500"),
				Color.parseColor("#FDEAB4"),
				Color.parseColor("#FCA826")
				}, new float[] { 0, 0.5f, 1}, Shader.TileMode.CLAMP);
	}

	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
