/*
 * An image button that tells one registered BackButtonListener when it is clicked, and uses a
 * darker pressed tint than ButtonImageView. It becomes its own click listener in onFinishInflate,
 * so the forwarding is wired up when the view is inflated from a layout.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;

public class BackButton extends ButtonImageView implements View.OnClickListener {

	/**
	 * LightingColorFilter multiplies each channel by 0x99/0xff, which is 153/255, so pressed
	 * pixels draw at about 60 percent brightness.
	 */
	private static final LightingColorFilter pressedFilter2 = new LightingColorFilter(0xff999999, 0);
	
	public interface BackButtonListener {
		public void onBack();	
	}
	
	private BackButtonListener listener;
	
	@Override
	protected ColorFilter getPressedFilter() {
		return pressedFilter2;
	}
	
	public BackButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		// A click that arrives before a listener is set is dropped.
		if (listener != null) {
			listener.onBack();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setOnClickListener(this);
	}

	public void setBackButtonListener(BackButtonListener listener) {
		this.listener = listener;
	}

}
