/*
 * Edits a connection timeout through a number picker. OK notifies a DialogInterface listener, and
 * both buttons close the dialog. The caller fills the picker with setSettings and reads the result
 * back with getSettings, usually from inside the listener's callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quataren.poker.R;
import com.quataren.poker.model.ConnectionSettings;
import com.quataren.poker.widget.CustomNumberPicker;

public class ConnectionDialog extends Dialog {
	private DialogInterface.OnClickListener listener;
	private Button okButton;

	public ConnectionDialog(Context ctx, DialogInterface.OnClickListener listener) {
		super(ctx);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.listener = listener;
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_connection);	
		setTitle(R.string.dialog_title_connection_settings);

		okButton = (Button) findViewById(R.id.connection_ok);
		// One listener serves both buttons. Only OK calls the listener, with which set to 0, and
		// dismissal comes after that callback in both cases.
		View.OnClickListener li = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == okButton) {
					ConnectionDialog.this.listener.onClick(ConnectionDialog.this, 0);
				}
				dismiss();
			}
		};
		okButton.setOnClickListener(li);
		((Button) findViewById(R.id.connection_cancel)).setOnClickListener(li);
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Each call builds new settings from the picker's current value, with the second argument
	 * always 0.
	 */
	public ConnectionSettings getSettings() {
		CustomNumberPicker timeout = (CustomNumberPicker) findViewById(R.id.connection_timeout);
		return new ConnectionSettings(timeout.getValue(), 0);
	}

	/**
	 * The value is set first, then the minimum and maximum bounds, all taken from the same
	 * settings object.
	 */
	public void setSettings(ConnectionSettings current) {
		CustomNumberPicker timeout = (CustomNumberPicker) findViewById(R.id.connection_timeout);
		timeout.setValue(current.getTimeout());
		timeout.setMinimum(current.getMinTimeout());
		timeout.setMaximum(current.getMaxTimeout());
	}
}
