/*
 * A clickable text span that passes clicks to a View.OnClickListener and draws its text underlined
 * in one fixed color.
 */
package app.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * This class represents text span which can be clicked in TextView.
 */
public final class LinkSpan extends ClickableSpan {
    private final View.OnClickListener delegate;
    private final int color;

    public LinkSpan(View.OnClickListener delegate, int color) {
        this.delegate = delegate;
        this.color    = color;
    }

    @Override
    public void onClick(View view) {
        delegate.onClick(view);
    }

    public void updateDrawState(TextPaint textPaint) {
        // The paint is set on every draw and replaces the theme link color that ClickableSpan
        // would use otherwise.
        textPaint.setColor(color);
        textPaint.setUnderlineText(true);
    }
}
