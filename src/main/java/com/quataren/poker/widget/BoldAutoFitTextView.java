/*
 * An auto-fitting text view built on QuatarenAutoFitTextView that names the bold DroidSans font
 * file and returns true from needsWidthMargin to ask the parent for a width margin.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BoldAutoFitTextView extends QuatarenAutoFitTextView {

	public BoldAutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BoldAutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected boolean needsWidthMargin() {
		return true;
	}

	@Override
	public String getFontName() {
		return "DroidSans-Bold.ttf";
	}

}
