package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * QuatarenTextView
 * A text view that sets a specific font.
 */
public class QuatarenTextView extends CustomFontTextView {

	public QuatarenTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuatarenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Uses the same font file as the other Quataren widgets, so they all share one typeface.
	 */
	@Override
	public String getFontName() {
		return "QuatarenPoker.ttf";
	}
}
