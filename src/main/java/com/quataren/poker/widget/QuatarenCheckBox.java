package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * QuatarenCheckBox
 * A checkbox with font support.
 */
public class QuatarenCheckBox extends CustomFontCheckBox {

	public QuatarenCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuatarenCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Uses the same font file as the other Quataren widgets, so they all share one typeface.
	 */
	@Override
	public String getFontName() {
		return "QuatarenPoker.ttf";
	}
}
