/*
 * Holds a View behind the ViewHost interface, rejecting null at construction.
 */
package app.view;

import android.view.View;

import intrinsics.Intrinsics;

public final class ViewWrapper implements ViewHost {
    private final View view;

    public ViewWrapper(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.view = view;
    }
}
