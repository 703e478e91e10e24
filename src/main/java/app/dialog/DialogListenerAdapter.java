/*
 * Empty click and dismiss handlers let subclasses override only what they need; onCancel has no
 * body here, so concrete subclasses must supply it.
 */
package app.dialog;

import android.content.DialogInterface;

public abstract class DialogListenerAdapter implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener{

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
