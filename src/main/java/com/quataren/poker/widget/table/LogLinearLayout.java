/*
 * Linear layout that, when clipBounds is set, clips each child's drawing to a rectangle spanning
 * the layout's width and its height minus the first child's bottom padding. With clipBounds null,
 * children draw unclipped and size changes update nothing.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LogLinearLayout extends LinearLayout {
        private final RectF clipBounds = null;

        public LogLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            if (clipBounds != null) {
                canvas.clipRect(clipBounds);
            }
            return super.drawChild(canvas, child, drawingTime);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            if (clipBounds != null) {
                // Needs at least one child. With height 400 and bottom padding 20 the clip ends at
                // 380.
                clipBounds.bottom = h - getChildAt(0).getPaddingBottom();
                clipBounds.right = w;
            }
        }

    }
