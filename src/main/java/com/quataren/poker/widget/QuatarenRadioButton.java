package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * QuatarenRadioButton
 * A radio button with font support.
 */
public class QuatarenRadioButton extends CustomFontRadioButton {

	public QuatarenRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuatarenRadioButton(Context context, AttributeSet attrs) {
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
