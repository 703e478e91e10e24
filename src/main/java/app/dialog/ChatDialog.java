/*
 * Shows a bottom-anchored chat input that sends its trimmed text to a DialogInterface listener
 * through the send button or the keyboard's editor action. The sent text is kept in a field that
 * the listener reads through getText. Opening the dialog asks for the soft keyboard after a short
 * delay.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.poker.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChatDialog extends Dialog implements View.OnClickListener {
	private final InputMethodManager inputMethodManager;
	
	private DialogInterface.OnClickListener listener;
	private View sendButton;
	private EditText inputField;
	private String text;

	public ChatDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context, R.style.Dialog_Chat);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_chat);	

		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.dimAmount = 0;
		wmlp.gravity = Gravity.BOTTOM;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(wmlp);

		this.listener = listener;
		inputField = (EditText) findViewById(R.id.chat_field);
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard is hidden before sending, and returning false lets the default
				// editor-action handling continue. The manager field is assigned later in the
				// constructor, but it is only read once an action fires.
				inputMethodManager.hideSoftInputFromWindow(inputField.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				send();
				return false;
			}
		});
		sendButton = findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public String getText() {
		return text;
	}

	/**
	 * Blank input such as "   " trims to "" and produces no callback, but the dialog is still
	 * dismissed. Text is captured before the field is cleared, so getText still returns it inside
	 * the listener's onClick, where which is 1.
	 */
	public void send() {
		// Notify listener
		text = inputField.getText().toString().trim();
		if (text.length() > 0) {
			listener.onClick(ChatDialog.this, 1);
		}
		dismiss();

		// Clear entered text
		inputField.setText("");
	}

	@Override
	public void onClick(View v) {
		send();
	}

	@Override
	public void show() {
		super.show();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(inputField, 0);
			}
		};

		// After 100 ms the keyboard is requested on a Timer thread, which gives the window time to
		// appear first.
		new Timer().schedule(task, 100);
	}
}
