package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quataren.poker.R;

/**
 * Base for dialogs shown with the showcase style.
 */
public abstract class ShowcaseDialog2 extends Dialog {

    public ShowcaseDialog2(Context context, View root) {
        super(context, R.style.Dialog_Showcase);
    }
}
