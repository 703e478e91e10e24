/*
 * An abstract EditText that applies a custom typeface through FontLoader when each constructor
 * finishes. Subclasses pick the font file by implementing TypefaceHolder's getFontName.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public abstract class CustomFontEditText extends EditText implements TypefaceHolder  {

	public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}
	
	@Override
	public abstract String getFontName();
	
	public void applyFont() {
		FontLoader.applyFont(this);
	}
	
	public CustomFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	
}
