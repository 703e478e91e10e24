/*
 * Draws its image flipped left to right.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MirrorImageView extends ImageView {

    public MirrorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirrorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Flip the image horizontally
        canvas.scale(-1, 1);
        // The scale maps x to -x, which puts the content past the left edge; this shift then maps
        // x to width - x, so x = 0 lands at the right edge.
        canvas.translate(-getWidth(), 0);
        super.onDraw(canvas);
    }
}
