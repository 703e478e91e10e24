/*
 * An abstract TextView that applies its typeface through FontLoader as the last step of each of
 * its three constructors. Subclasses such as BoldTextView name the font file by implementing
 * getFontName.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public abstract class CustomFontTextView extends TextView implements TypefaceHolder {

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	@Override
	public abstract String getFontName();
	
	public void applyFont() {
		FontLoader.applyFont(this);
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public CustomFontTextView(Context context) {
		super(context);
		applyFont();
	}
	
}
