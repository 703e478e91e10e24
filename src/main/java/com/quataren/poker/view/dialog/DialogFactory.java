package com.quataren.poker.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quataren.poker.R;

/**
 * Factory for dialogs.
 */
public class DialogFactory {
	
	/**
	 * Creates the accept as friend dialog.
	 */
	public static Dialog createAcceptFriendDialog(Context context, 
			DialogInterface.OnClickListener onClickListener) {
		// "No" is the positive button and "Yes" the negative one, so the listener must treat
		// BUTTON_NEGATIVE as acceptance.
		return new AlertDialog.Builder(context)
		.setTitle("Title")
		.setMessage("Accept as friend?")
		.setPositiveButton("No", onClickListener)
		.setNegativeButton("Yes", onClickListener)
		.create();
	}
	
	/**
	 * Creates the remove friend dialog.
	 */
	public static Dialog createRemoveFriendDialog(Context context, 
			DialogInterface.OnClickListener onClickListener, String nick) {
		// Only "Yes" reaches the listener, as BUTTON_NEGATIVE; "No" just closes the dialog.
		return new AlertDialog.Builder(context)
		.setMessage(nick)
		.setTitle("Title")
		.setNegativeButton("Yes", onClickListener)
		.setPositiveButton("No", null)
		.create();
	}
	
	/**
	 * Creates dialog telling that player is not at a table.
	 */
	public static Dialog createNotAtTableDialog(Context context) {
		return new AlertDialog.Builder(context)
		.setTitle("Title")
		.setMessage("Currently not at a table.")
		.setNeutralButton("OK", null)
		.create();
	}
	
	/**
	 * Creates the chat settings dialog.
	 */
	public static Dialog createChatSettingsDialog(Context context, 
			DialogInterface.OnClickListener listener) {
		
		// Show options
		CharSequence[] items = new CharSequence[3];
		items[0] = "Off";
		items[1] = "On, censored";
		items[2] = "On, uncensored";
		
		// Get current settings
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The defaults are chat on and censored, so a fresh install preselects item 1.
		boolean on = !prefs.getBoolean("disable_chat", false);
		
		// clean chat filter setting (true or false)
		boolean censored = prefs.getBoolean("censor_chat", true);
		
		// Get default selected choice for chat settings
		int defaultChoice = 0;
		if(on)
			defaultChoice = censored ? 1 : 2;
		
		// Create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Chat options");
		builder.setSingleChoiceItems(items, defaultChoice, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Close dialog
				dialog.dismiss();
				
				// Save
				SharedPreferences.Editor e = prefs.edit();
				// Choosing Off keeps the previous censor_chat value, so turning chat back on
				// through the preferences restores it.
				if(which == 0)
					e.putBoolean("disable_chat", true);
				else if(which > 0) {
					e.putBoolean("disable_chat", false);
					e.putBoolean("censor_chat", which == 1);
				}
				// commit() writes synchronously, so the listener called below already sees the new
				// values.
				e.commit();
				
				// Listener for dialog
				listener.onClick(dialog, which);
			}
		});
		return builder.create();
	}
	
	
	/**
	 * Creates dialog telling the user to accept terms.
	 */
	public static Dialog createAcceptTermsDialog(Context context, 
			DialogInterface.OnClickListener onClickListener) {
		return new AlertDialog.Builder(context)
		.setTitle(R.string.attention)
		.setMessage(R.string.dialog_accept_terms_message)
		.setPositiveButton(R.string.dialog_accept_terms_btn_read_terms, onClickListener)
		.setNegativeButton(R.string.dialog_btn_cancel, null)
		.create();
	}
	
	/** Creates dialog thanking player for a recent payment. */
	public static Dialog createPaymentThanksDialog(Context context, 
			DialogInterface.OnClickListener onClickListener) {
		return new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_payment_thanks_title)
		.setMessage(R.string.dialog_payment_thanks_message)
		.setNeutralButton(R.string.dialog_btn_ok, onClickListener)
		.setCancelable(false)
		.create();
	}
	
	/** Creates dialog shown when PayPal failed to initialize, offering payment in the browser. */
	public static Dialog createPayPalInitFailedDialog(Context context, 
			DialogInterface.OnClickListener onClickListener) {
		// Not cancelable. The positive button goes to the listener; Cancel only closes the dialog.
		return new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_paypal_init_failed_title)
		.setMessage(R.string.dialog_paypal_init_failed_message)
		.setPositiveButton(R.string.dialog_btn_pay_in_browser, onClickListener)
		.setNeutralButton(R.string.dialog_btn_cancel, null)
		.setCancelable(false)
		.create();
	}
	
}
