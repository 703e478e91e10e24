/*
 * Stand-in for HorzListView of Sileria's Android kit (com.sileria.android.view), which no registry
 * here serves: a horizontal list of an adapter's views. Only what the app uses (AvatarChooser):
 * the adapter, item clicks, scrolling to an item and by an offset, and dragging with a finger.
 * Every item is laid out (the lists it shows are short); nothing is recycled.
 */
package com.sileria.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorzListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int scrollOffset;
    private int pendingPosition = -1;
    private int pendingDelta;
    private float downX;
    private int downOffset;
    private boolean dragging;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public HorzListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        scrollToPosition(position, false);
    }

    /** Scrolls so that the item at position starts at the left edge (smooth is not animated here). */
    public void scrollToPosition(int position, boolean smooth) {
        pendingPosition = position;
        pendingDelta = 0;
        requestLayout();
    }

    /** Scrolls the items by dx pixels (positive: towards the later items). */
    public void scrollByOffset(int dx) {
        if (pendingPosition >= 0) {
            pendingDelta += dx;
        } else {
            scrollOffset += dx;
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
        int count = adapter.getCount();
        int[] widths = new int[count];
        View[] views = new View[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            if (child.getParent() instanceof ViewGroup && child.getParent() != this) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, height > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            views[i] = child;
            widths[i] = child.getMeasuredWidth();
            if (pendingPosition == i) {
                scrollOffset = total;
            }
            total += widths[i];
        }
        if (pendingPosition >= count && count > 0) {
            scrollOffset = total;
        }
        if (pendingPosition >= 0) {
            scrollOffset += pendingDelta;
        }
        pendingPosition = -1;
        int visible = right - left - getPaddingLeft() - getPaddingRight();
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, total - visible)));
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < count; i++) {
            views[i].layout(x, getPaddingTop(), x + widths[i], getPaddingTop() + views[i].getMeasuredHeight());
            x += widths[i];
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = scrollOffset;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (dragging || Math.abs(dx) > touchSlop) {
                    dragging = true;
                    scrollOffset = downOffset - (int) dx;
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    clickAt((int) event.getX(), (int) event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void clickAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
