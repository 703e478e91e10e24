/*
 * A ButtonImageView that darkens pressed pixels more than its parent, scaling each channel by
 * 0x88/0xff (about 53 percent). The enabled and disabled handling is inherited unchanged.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

public class ButtonImageViewDark extends ButtonImageView {

	private static final LightingColorFilter pressedFilter3 = new LightingColorFilter(0xff888888, 0);
	
	public ButtonImageViewDark(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ButtonImageViewDark(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LightingColorFilter getPressedFilter() {
		return pressedFilter3;
	}

}
