/*
 * Turns its child views into a row of tabs, where the selected tab is the disabled one and every
 * other tab is enabled. initTabs runs after inflation: it makes the layout each child's click
 * listener and sets the spacing. Clicks reselect the tab and are passed on to the listener given
 * to setOnClickListener. Methods that use tabs need initTabs to have run with children present.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.poker.R;

public class TabLayout extends LinearLayout implements View.OnClickListener {

    private OnClickListener clickListener;

    private View[] tabs;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectTab(int index) {
        onClick(tabs[index]);
    }

    /**
     * After clearing, initTabs can rebuild the tab array from newly added children.
     */
    public void clearTabs() {
        removeAllViews();
        tabs = null;
    }

    public void setTabText(int index, int resId) {
        View tab = tabs[index];
        if (tab instanceof TextView) {
            ((TextView) tab).setText(resId);
        }
    }

    public void initTabs() {
        int childCount = getChildCount();

        if (childCount == 0 || tabs != null) {
            return;
        }

        tabs = new View[childCount];

        int tabMargin = getResources().getDimensionPixelOffset(R.dimen.tabMargin);

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setOnClickListener(this);
            tabs[i] = child;

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            
            // Margins go only between tabs, with none on the first tab's left or the last tab's
            // right; the tab_get_pearls child keeps the left margin from its layout params.
            lp.rightMargin = i == childCount - 1 ? 0 : tabMargin;
            
            if (child.getId() != R.id.tab_get_pearls) {
                lp.leftMargin = i == 0 ? 0 : tabMargin;
            }
        }

        setSelectedIndex(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the layout is disabled, it consumes every touch so no tab receives it.
        return isEnabled() ? super.dispatchTouchEvent(event) : true;
    }

    public int getSelectedIndex() {
        // The selected tab is the one that is disabled
        for (int i = 0; i < tabs.length; i++) {
            if (!tabs[i].isEnabled()) {
                return i;
            }
        }

        // Also returned when no tab is disabled, e.g. after setSelectedIndex with an out-of-range
        // index.
        return 0;
    }

    @Override
    public void onClick(View v) {
        for (View tab : tabs) {
            tab.setEnabled(true);
        }
        v.setEnabled(false);

        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initTabs();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setSelectedButton(View v) {
        for (View tab : tabs) {
            tab.setEnabled(true);
        }
        v.setEnabled(false);
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setEnabled(index != i);
        }
    }
}
