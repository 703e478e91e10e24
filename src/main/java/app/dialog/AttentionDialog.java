/*
 * Shows a modal rules notice whose accept button reports to a single listener callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quataren.poker.R;

public class AttentionDialog extends Dialog {

	public interface AttentionListener {
		void onAccept();
	}

	private AttentionListener listener;

	public AttentionDialog(Context context, AttentionListener listener) {
		super(context, R.style.AttentionDialog);
		this.listener = listener;
		// Back and outside touches cannot close it. The accept click only calls the listener and
		// never dismisses, so closing is left to the listener.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.attention_dialog_layout);
		findViewById(R.id.accept_rules).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttentionDialog.this.listener.onAccept();
			}
		});
	}
}
