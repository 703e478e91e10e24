/*
 * A CustomFontTextView that only changes the font file name, supplying the bold DroidSans file to
 * the font applied when the parent constructors run.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BoldTextView extends CustomFontTextView {

	public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BoldTextView(Context context) {
		super(context);
	}

	@Override
	public String getFontName() {
		return "DroidSans-Bold.ttf";
	}

}
