/*
 * Forces a given Typeface onto the paint for both measuring and drawing, so measured widths match
 * the drawn text. The family string passed to the superclass is not what gets applied.
 */
package com.quataren.poker.service;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, typeface);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Styles the old typeface had but the new one lacks are faked
        int fake = oldStyle & ~tf.getStyle();
        // The bits are the old style masked by the inverse of the new style: old BOLD_ITALIC with
        // a new ITALIC face leaves only BOLD, so only fake bold is set.
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative horizontal skew slants glyphs to the right, imitating italics.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
