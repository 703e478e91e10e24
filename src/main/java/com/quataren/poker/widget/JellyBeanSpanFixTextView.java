/*
 * A text view that keeps measuring when the platform's layout throws IndexOutOfBoundsException on
 * styled text. onMeasure falls back to measureSafely, which copies the text into a reusable
 * builder. It then pads one span at a time with a space wherever the span touches a non-space
 * character, remeasuring after each span until a measure succeeds. Next it tries to delete each
 * inserted space, keeping only the ones the measure still needs. If padding never works, the text
 * is measured as a plain string without spans.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class JellyBeanSpanFixTextView extends QuatarenTextView {
        
	/**
	 * Reused across measure passes. It is cleared of text and spans and refilled from the current
	 * text before each use.
	 */
	private SpannableStringBuilder cachedBuilder;

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Out-of-range positions count as not-space, so a span at the very start or end of the text
     * still gets padded. A span starting at 0 checks index -1 and gets a space inserted at 0.
     */
    private boolean isNotSpace(CharSequence cs, int index) {
		if (index < 0 || index >= cs.length()) {
			return true;
		}
		char c = cs.charAt(index);
		return (c != ' ');
	}
    
	/**
	 * Result of findFittingSpans: either a success listing the spans that received a leading or
	 * trailing space, or a failure with null lists.
	 */
	private static class SpanFitResult {
		public final boolean fits;
		public final List startSpans;
		public final List endSpans;		
		private SpanFitResult(boolean fits, List startSpans, List endSpans) {
			this.fits = fits;
			this.startSpans = startSpans;
			this.endSpans = endSpans;
		}
		public static SpanFitResult of(List startSpans, List endSpans) {
			return new SpanFitResult(true, startSpans, endSpans);
		}
		public static SpanFitResult failure() {
			return new SpanFitResult(false, null, null);
		}
	}
	private SpanFitResult findFittingSpans(
			SpannableStringBuilder builder, int widthMeasureSpec,
			int heightMeasureSpec) {
		int strLen = builder.length();
		Object[] spans = builder.getSpans(0, strLen, Object.class);
		List startSpans = new ArrayList(spans.length);
		List endSpans = new ArrayList(spans.length);
		
		for (Object span : spans) {			
			int start = builder.getSpanStart(span);
			// Pads with a space when the character before the span is not a space, and remembers
			// the span so the space can be removed later.
			if (isNotSpace(builder, start - 1)) {
				builder.insert(start, " ");
				startSpans.add(span);
			}
			// The end is read after the first insertion, because that insertion may have moved it.
			int end = builder.getSpanEnd(span);
			
			if (isNotSpace(builder, end)) {
				builder.insert(end, " ");
				endSpans.add(span);
			}
			// Stops at the first successful measure, leaving later spans unpadded. A failure moves
			// on to the next span, keeping the padding already added.
			try {
				measureText(builder, widthMeasureSpec, heightMeasureSpec);
				return SpanFitResult.of(startSpans, endSpans);
			} catch (IndexOutOfBoundsException e) {				
				continue;
			}
		}
		// Reached when no amount of padding measures successfully, including text with no spans at
		// all.
		return SpanFitResult.failure();
	}
	
	/**
	 * Drops all spans by measuring the plain string form of the current text.
	 */
	private void setTextFallback(int widthMeasureSpec, int heightMeasureSpec) {
		String s = getText().toString();
		measureText(s, widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Attempts to handle span index issues by measuring the text 
	 * and fixing span lengths if needed, by adding space characters  
	 * before or after the span as needed to make the span fit within
	 * the text.
	 * Called after measuring the text threw an IndexOutOfBoundsException.
	 */
	private void measureSafely(int widthMeasureSpec, int heightMeasureSpec) {		
		CharSequence cs = getText();
		if (cs instanceof Spanned) {
			// The builder is created once. clear and clearSpans then reset it, so text and spans
			// from an earlier pass do not carry over.
			if (cachedBuilder == null) {
				cachedBuilder = new SpannableStringBuilder(cs);
			}
			cachedBuilder.clear();
			cachedBuilder.clearSpans();
			cachedBuilder.append(cs);

			fixSpans(cachedBuilder, widthMeasureSpec, heightMeasureSpec);
		} else {			
			// Text that is not Spanned has no spans to pad, so it is measured as a plain string
			// directly.
			setTextFallback(widthMeasureSpec, heightMeasureSpec);
		}
		
	}

	private void fixSpans(SpannableStringBuilder builder, int widthMeasureSpec,
			int heightMeasureSpec) {
		long start = System.currentTimeMillis();
		SpanFitResult result = findFittingSpans(builder, widthMeasureSpec, heightMeasureSpec);
		
		// Padding every span did not help, so the styling is dropped.
		if (!result.fits) {
			setTextFallback(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		// Everything fits. 
		// Remove the fit-spaces as needed
		removeBoundarySpaces(widthMeasureSpec, heightMeasureSpec, builder, result);
	}

	private void removeBoundarySpaces(int widthMeasureSpec, int heightMeasureSpec,
			SpannableStringBuilder builder, SpanFitResult result) {
		// Trailing spaces are removed first, one at a time. Each removal stays only if the text
		// still measures; on failure the space is put back at the same index.
		for (Object span: result.endSpans) {
			int end = builder.getSpanEnd(span);
			builder.delete(end, end + 1);
			try {
				measureText(builder, widthMeasureSpec, heightMeasureSpec);					
			} catch (IndexOutOfBoundsException e) {
				builder.insert(end, " ");
			}				
		}
		// Tracks only the latest leading-space attempt. It stays true when there were none or the
		// last one was undone, because the view then holds text from a failed measure rather than
		// the builder's final contents.
		boolean relayout = true;
		for (Object span: result.startSpans) {
			int start = builder.getSpanStart(span);
			// Deletes the space just before the span, which findFittingSpans inserted there.
			builder.delete(start - 1, start);
			try {
				measureText(builder, widthMeasureSpec, heightMeasureSpec);
				relayout = false;
			} catch (IndexOutOfBoundsException e) {
				builder.insert(start - 1, " ");
				relayout = true;
			}	
		}
		// If no start space was removed or the last attempt failed, set the text and measure again
		if (relayout) {
			setText(builder);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Sets the text and measures it with the given specs.
	 */
	private void measureText(CharSequence text, int widthMeasureSpec,
			int heightMeasureSpec) {
		// Each attempt replaces the view's text, so after a successful call the view shows exactly
		// the text that was measured.
		setText(text);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the normal path. Only an IndexOutOfBoundsException triggers the span repair.
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			measureSafely(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public void setGravity(int gravity) {
		try {
			// On that exception the text is replaced by its plain string and gravity is set again.
			// A second failure propagates to the caller.
			super.setGravity(gravity);
		} catch (IndexOutOfBoundsException e) {
			// Fall back to plain text and retry.
			setText(getText().toString());
			super.setGravity(gravity);
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		try {
			// When styled text throws, the plain-string overload is used instead, which drops
			// spans. That retry passes through this override again.
			super.setText(text, type);
		} catch (IndexOutOfBoundsException e) {
			setText(text.toString());
		}
	}
}
