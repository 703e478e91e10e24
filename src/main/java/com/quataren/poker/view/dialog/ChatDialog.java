/*
 * Bottom-anchored, undimmed chat input that closes on an outside touch. Both the send button and
 * the keyboard's editor action go through send, which trims the field, notifies the listener with
 * which 1 only when text remains, then dismisses and clears the field. The listener reads the
 * message through getText. show opens the soft keyboard after a 100 ms delay scheduled on a Timer.
 */
package com.quataren.poker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.poker.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChatDialog extends Dialog implements View.OnClickListener {

	private Button mSendButton;
	private DialogInterface.OnClickListener mListener;
	private String mText;
	private EditText mTextField;
	/**
	 * Assigned after the editor listener is created; that listener reads it only when invoked, by
	 * which time the constructor has finished.
	 */
	private final InputMethodManager imm;
	
	public ChatDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context, R.style.ChatDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_chat);
		setCanceledOnTouchOutside(true);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);
		
		mListener = listener;
		
		mTextField = (EditText) findViewById(R.id.chat_field);
		mTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Hide keyboard first, then send.
				imm.hideSoftInputFromWindow(mTextField.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				send();
				// Returning false leaves the editor action unconsumed, so the field's default
				// handling also runs.
				return false;
			}
		});
		
		mSendButton = (Button) findViewById(R.id.chat_send);
		mSendButton.setOnClickListener(this);
		
		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	
	@Override
	public void show() {
		super.show();
		
		// Show the keyboard shortly after the dialog is shown
		TimerTask keyboardTask = new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's own background thread; each show creates a new Timer.
				imm.showSoftInput(mTextField, 0);				
			}
		};
		new Timer().schedule(keyboardTask, 100);
	}
	
	@Override
	public void onClick(View v) {
		send();
	}

	public void send() {
		// Format text message
		mText = mTextField.getText().toString().trim();
		
		// Send if text is set
		if(mText.length() > 0)
			mListener.onClick(this, 1);
		// The dialog closes even when the trimmed text is empty, so blank input just dismisses.
		dismiss();
		
		// Clear text field
		mTextField.setText("");
	}

	/**
	 * Returns the trimmed text from the latest send, or null before any send.
	 */
	public String getText() {
		return mText;
	}

}
