package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit text that uses the QuatarenPoker.ttf font like the other Quataren widgets.
 */
public class QuatarenEditText extends CustomFontEditText {

	public QuatarenEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuatarenEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getFontName() {
		return "QuatarenPoker.ttf";
	}
}
