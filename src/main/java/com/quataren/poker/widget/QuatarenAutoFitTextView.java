package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Extends TextView to adjust text size to spread content within view
 */
public class QuatarenAutoFitTextView extends QuatarenTextView {

	/**
	 * The horizontal compound padding is counted one and a half times when working out the target
	 * width.
	 */
	private static final float WIDTH_FACTOR = 1.5f;

	private Paint paint;
	private float minTextSize;
	private float maxTextSize;
	private Rect textBounds;

	public QuatarenAutoFitTextView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		initPaint();
	}

	public QuatarenAutoFitTextView(final Context context, final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
		initPaint();
	}

	/**
	 * Re size the font so the specified text fits in the text box
	 * assuming the text box is the specified width.
	 * @param text String text to fit on view
	 * @param availableWidth int available width
	 * @param availableHeight int available height
	 */
	private void fitText(final String text, final int availableWidth, final int availableHeight) {
		if (availableWidth <= 0 || availableHeight <= 0) {
			return;
		}

		// For example, an available width of 300 with paddings of 10 and 10 gives a target of 300
		// - 30 = 270.
		final int targetWidth = (int) (availableWidth - (getCompoundPaddingLeft() + getCompoundPaddingRight()) * WIDTH_FACTOR);
		final int targetHeight = availableHeight - getCompoundPaddingBottom() - getCompoundPaddingTop();

		float size = maxTextSize;
		float low = minTextSize;
		Rect bounds = textBounds;
		Paint workPaint = paint;
		// Measures with a copy of the view's paint, so the typeface matches but the view's own
		// paint is left unchanged.
		workPaint.set(getPaint());

		// Binary search between low, which fits, and size, which does not fit (or is the maximum).
		// It stops once the gap is 0.5 px or less.
		while ((size - low) > 0.5f) {
			float attempt = (size + low) / 2;
			workPaint.setTextSize(attempt);
			workPaint.getTextBounds(text, 0, text.length(), bounds);
			float textWidth = Math.abs(bounds.width());
			float textHeight = Math.abs(bounds.height());

			if (needsWidthMargin()) {
				textWidth *= 1.15f;
			}

			if (textWidth >= targetWidth || textHeight >= targetHeight) {
				size = attempt;
			} else {
				low = attempt;
			}
		}

		// Steps below the last size that did not fit. The result is never smaller than
		// minTextSize.
		if (size < maxTextSize) {
			size -= 0.5f;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
	}

	/**
	 * Creates the measuring paint and derives the text size bounds from the current text size.
	 */
	private void initPaint() {
		paint = new Paint();
		textBounds = new Rect();
		maxTextSize = getTextSize();
		// The bounds come from the text size set at construction. For example, 40 px gives a range
		// of 24 to 40 px.
		minTextSize = maxTextSize * 0.6f;
		setSingleLine(true);
	}

	/**
	 * Override to let calling views set their preferred text width margin.
	 * @return boolean if the text width should be padded
	 */
	protected boolean needsWidthMargin() {
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Fits the text to the measured size; the measured height never shrinks.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		fitText(getText().toString(), getMeasuredWidth(), getMeasuredHeight());
		// The height only grows, so shrinking the text does not make the view collapse.
		maxHeight = Math.max(maxHeight, getMeasuredHeight());
		setMeasuredDimension(getMeasuredWidth(), maxHeight);
	}

	private int maxHeight;

	/**
	 * Calls when the view size changed
	 */
	@Override
	protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		if (width != oldWidth || height != oldHeight) {
			fitText(getText().toString(), width, height);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// Texts of up to five characters skip fitting and go back to the full size.
		if (text.length() > 5) {
			fitText(text.toString(), getWidth(), getHeight());
		} else {
			if (getTextSize() < maxTextSize) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
			}
		}
	}
}
