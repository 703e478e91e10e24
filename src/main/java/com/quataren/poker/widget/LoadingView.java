/*
 * A frame layout used as a loading panel: show and hide switch it between visible and gone, so
 * when hidden it takes no layout space, and applySmokeBackground fills it with the smoke color
 * resource.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quataren.poker.R;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applySmokeBackground() {
        setBackgroundColor(getResources().getColor(R.color.smoke));
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
