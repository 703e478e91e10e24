/*
 * Titled dialog, sized to its content, that edits a connection timeout with a number picker. set
 * loads the current value and its bounds from a ConnectionSettings. OK reports which 0 to the
 * listener, which can then call getSettings to build new settings from the picker. Cancel only
 * dismisses.
 */
package com.quataren.poker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;

import com.quataren.poker.R;
import com.quataren.poker.model.ConnectionSettings;
import com.quataren.poker.view.CustomNumberPicker;

/**
 * Dialog for choosing connection settings.
 */
public class ConnectionDialog extends Dialog {
	
	private DialogInterface.OnClickListener mListener;
	private Button mOkButton;
	private Context mContext;

	public ConnectionDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context);
		mListener = listener;
		mContext = context;
		
		setCanceledOnTouchOutside(true);
		
		setContentView(R.layout.dialog_connection);
		setTitle("Connection settings");
		
		mOkButton = (Button) findViewById(R.id.connection_ok);
		
		View.OnClickListener ocl = new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons share this listener; only OK notifies, and both dismiss.
				if(v == mOkButton)
					mListener.onClick(ConnectionDialog.this, 0);
				ConnectionDialog.this.dismiss();
				
			}
		};
		
		mOkButton.setOnClickListener(ocl);
		((Button) findViewById(R.id.connection_cancel)).setOnClickListener(ocl);
		
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	
	public void set(ConnectionSettings s) {
		CustomNumberPicker timeout = (CustomNumberPicker) findViewById(R.id.connection_timeout);
		timeout.setValue(s.getTimeout());
		timeout.setMinimum(s.getMinTimeout());
		timeout.setMaximum(s.getMaxTimeout());
	}
	
	/**
	 * Reads the picker on every call, so the result reflects what is on screen; the second
	 * constructor argument is always 0.
	 */
	public ConnectionSettings getSettings() {
		
		// Timeout
		CustomNumberPicker timeout = (CustomNumberPicker) findViewById(R.id.connection_timeout);
		
		// Create settings
		ConnectionSettings cs = new ConnectionSettings(timeout.getValue(), 0);
		
		return cs;
	}

}
