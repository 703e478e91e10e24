/*
 * Places an overlay image around a target view, using two children found by id: the overlay and a
 * helper anchor. setTarget stores the target and, once the overlay has a nonzero width, sets
 * margins and alignment rules from the target's center. Until then, a one-shot layout listener
 * calls setTarget again after layout and then removes itself.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quataren.poker.R;

import app.support.BitmapResources;

public class ShowcaseView extends RelativeLayout {

    private int overlayWidth;
    private View target;
    private View helper;
    private ImageView overlay;

    public ShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowcaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the view's center in window coordinates: a view at (100, 200) sized 50 by 40 gives
     * (125, 220).
     */
    public static Point centerOf(View v) {
        int[] pos = new int[2];
        v.getLocationInWindow(pos);

        int x = pos[0] + v.getWidth() / 2;
        int y = pos[1] + v.getHeight() / 2;

        return new Point(x, y);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        helper = findViewById(R.id.helper);

        overlay = (ImageView) findViewById(R.id.overlay);
        BitmapResources.setImageResource(overlay, R.drawable.showcase_overlay);

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Re-position once the overlay's laid-out width differs from the one used last
                if (target != null && overlayWidth != overlay.getWidth()) {
                    setTarget(target);
                    // The observer captured at inflation can be replaced once the view attaches to
                    // a window, and removing a listener from a dead observer throws.
                    if (observer.isAlive()) {
                        observer.removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    public void setTarget(View v) {
        target = v;

        // The target is already stored, so the layout listener can still place it later.
        if (overlay == null || helper == null || overlay.getWidth() == 0) {
            return;
        }

        Point center = centerOf(v);

        LayoutParams layoutParamsHelper = (LayoutParams) helper.getLayoutParams();
        LayoutParams layoutParamsOverlay = (LayoutParams) overlay.getLayoutParams();

        int overlayWidth = overlay.getWidth();

        // The overlay width serves as the half-extent on both axes. With width 200 and center x
        // 300, the helper's left margin becomes 400 and the overlay's right edge aligns with the
        // helper's; with center x 60, the overlay's left margin becomes -40 and the alignment rule
        // is cleared.
        if (center.x > overlayWidth / 2) {
            layoutParamsHelper.leftMargin = center.x + overlayWidth / 2;
            layoutParamsOverlay.leftMargin = 0;
            layoutParamsOverlay.addRule(ALIGN_RIGHT, helper.getId());
        } else {
            layoutParamsOverlay.leftMargin = center.x - overlayWidth / 2;
            layoutParamsOverlay.addRule(ALIGN_RIGHT, 0);
        }

        if (center.y > overlayWidth / 2) {
            layoutParamsHelper.topMargin = center.y + overlayWidth / 2;
            layoutParamsOverlay.topMargin = 0;
            layoutParamsOverlay.addRule(ALIGN_BOTTOM, helper.getId());
        } else {
            layoutParamsOverlay.topMargin = center.y - overlayWidth / 2;
            layoutParamsOverlay.addRule(ALIGN_BOTTOM, 0);
        }

        helper.setLayoutParams(layoutParamsHelper);
        overlay.setLayoutParams(layoutParamsOverlay);

        this.overlayWidth = overlayWidth;

        invalidate();
    }
}
