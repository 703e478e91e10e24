/*
 * Shows an amount chooser as a borderless, undimmed, full-width panel pinned to the bottom of the
 * screen, and relays its confirm and cancel events to the caller's listener. The dialog registers
 * itself as the chooser's listener, forwards each event first and then closes itself. It opens
 * only when the chooser reports a positive action.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quataren.poker.R;
import com.quataren.poker.widget.AmountChooser;

public class AmountDialog extends Dialog implements AmountChooser.AmountListener {
	private final AmountChooser chooser;
	private final AmountChooser.AmountListener listener;
	
	public AmountDialog(Context context, AmountChooser.AmountListener listener, boolean adjustForAd) {
		super(context, R.style.Dialog_Amount);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_amount);
		this.listener = listener; 
		chooser = (AmountChooser) findViewById(R.id.amount_chooser);
		chooser.setListener(this);
		// Changing the window attributes and writing them back removes dimming and anchors the
		// panel to the bottom edge, stretched across the width.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.dimAmount = 0;
		wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(wmlp);
		// When set, equal left and right margins of the contentMargin size are applied to the
		// content view. The cast assumes its parent is a FrameLayout.
		if (adjustForAd) {
			View content = findViewById(R.id.content);
			int margin = context.getResources().getDimensionPixelOffset(R.dimen.contentMargin);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
			params.setMargins(margin, 0, margin, 0);
			content.setLayoutParams(params);
		}
	}

	public AmountChooser getChooser() {
		return chooser;
	}

	/**
	 * The caller is notified before the dialog is cancelled, so its handler runs while the dialog
	 * is still showing.
	 */
	@Override
	public void onCancel() {
		listener.onCancel();
		cancel();
	}

	@Override
	public void onConfirm(long amount) {
		listener.onConfirm(amount);
		dismiss();
	}

	/**
	 * With an action of zero or below the call does nothing, and the dialog stays hidden.
	 */
	@Override
	public void show() {
		if (chooser.getAction() > 0) {
			super.show();
		}
	}
}
