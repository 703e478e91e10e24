/*
 * Draws text with a colored outline: onDraw strokes each laid-out line with a copy of the text
 * paint, then lets the text view paint its normal fill on top. The outline width is kept in
 * pixels, converted from dp in the constructors and in setStrokeWidthDp, and both setters redraw
 * the view.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class OutlineTextView extends AppCompatTextView {

    private float strokeWidth;
    private int strokeColor;
    private TextPaint strokePaint;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokeColor = Color.parseColor("#BD16EB");
        
        initPaint();
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        strokeColor = Color.parseColor("#BD16EB");

        initPaint();
    }

    private void initPaint() {
        float density = getResources().getDisplayMetrics().density;

        // The default outline is 3 dp, which is 6 pixels at density 2.0.
        strokeWidth = 3 * density;

        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();

        if (text == null || text.length() == 0) {
            return;
        }

        TextPaint textPaint = getPaint();

        // Copying the text paint on every frame keeps size, typeface and style in step with the
        // view before the stroke settings override them.
        strokePaint.set(textPaint);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        // Draw the outline of each line beneath the regular text
        final Layout layout = getLayout();
        if (layout != null) {
            canvas.save();
            // Layout coordinates start inside the padding, so the canvas is shifted to where the
            // text view draws its lines.
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            for (int i = 0; i < layout.getLineCount(); i++) {
                canvas.drawText(text, layout.getLineStart(i), layout.getLineEnd(i), layout.getLineLeft(i), layout.getLineBaseline(i), strokePaint);
            }
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidthDp(float width) {
        strokeWidth = width * getResources().getDisplayMetrics().density;
        invalidate();
    }
}
