/*
 * Shared connection and server-message handling for poker screens. It is built with the hosting
 * Activity and receives the PokerService in onServiceInit. From then on, connection-state and
 * message callbacks drive a reconnect toast, automatic connectAndLogin retries and dialogs for
 * errors, bonuses and required updates. mAutoReconnectStartTime is shared by every reset point
 * (init, connect, forced reconnect, state 3, the Yes button) and bounds the retry window.
 * Non-table screens that outlive a timeout counted from service init are finished with result code
 * 100 before any callback is handled.
 */
package com.quataren.poker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.net.Message;
import com.quataren.poker.net.messages.CustomErrorMessage;
import com.quataren.poker.net.messages.ErrorMessage;
import com.quataren.poker.net.messages.LoginOkMessage;
import com.quataren.poker.net.messages.game.RejoinOkMessage;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.PokerServiceListener;
import com.quataren.poker.view.table.TableActivity;

public abstract class PokerServiceBaseListener implements PokerServiceListener {
	
	private static final String TAG = "PokerServiceBaseListener";	
	/**
	 * Milliseconds (20 s) after the latest reset of mAutoReconnectStartTime during which state 2
	 * retries silently instead of asking the user.
	 */
	private static final int AUTO_RECONNECT_DURATION = 20000;
	/**
	 * 3*40*1000 = 120000 ms (2 minutes) for screens using the short timeout; TIMEOUT_LONG is
	 * 13*60*1000 = 780000 ms (13 minutes) and applies to every non-table screen.
	 */
	private static final int TIMEOUT_SHORT = 3*40*1000;
	private static final int TIMEOUT_LONG = 13*60*1000;
	
	private PokerService mPokerService;
	private Toast mToast;
	private AlertDialog mAlertDialog;
	private Activity mActivity;
	private long mCreationTime;
	private long mAutoReconnectStartTime;
	private final boolean mInstanceOfTable;
	private final boolean mUseShortTimeout;
	
	
	public PokerServiceBaseListener(Activity activity) {
		if (activity == null) {
			// A null activity is only reported; construction goes on, and the toast, network alert
			// and timeout paths check mActivity before using it.
			QuatarenPoker.sendReport("baseListener_activity_null");
		}
		mActivity = activity;
		mAutoReconnectStartTime = mCreationTime = SystemClock.elapsedRealtime();
	    mInstanceOfTable = activity instanceof TableActivity;
	    // The short timeout applies to any activity outside this list; a TableActivity is in the
	    // list and is also exempt from the timeout check entirely.
	    mUseShortTimeout = !(mInstanceOfTable || activity instanceof MainActivity || activity instanceof UserDetailsActivity || activity instanceof BuyChipsActivity || activity instanceof PaymentHistoryActivity || activity instanceof SettingsActivity);
	}
	

	public void onServiceInit(PokerService service) {
		mPokerService = service;
		// Timeouts are measured from service init rather than from construction, so a screen is
		// not aged by the time it waited for the service.
		mCreationTime = SystemClock.elapsedRealtime();
		mAutoReconnectStartTime = SystemClock.elapsedRealtime();
	}
	
	
	public void onConnected() {
		mAutoReconnectStartTime = SystemClock.elapsedRealtime();
	}
	
	public void onLoggedIn() {}
	
	public void onForceReconnect() {
		mAutoReconnectStartTime = SystemClock.elapsedRealtime();
	}
	
	
	public void onConnectionState(int state) {
		// An expired non-table screen is finished and the state is not processed, e.g. an unlisted
		// screen 121 s after init closes on its next callback.
		if(mActivity != null && !mInstanceOfTable) {
			long time = SystemClock.elapsedRealtime() - mCreationTime;
			if ((mUseShortTimeout && time > TIMEOUT_SHORT) || time > TIMEOUT_LONG) {
				mActivity.setResult(100);
				mActivity.finish();
				return;
			}	
		}
		
		switch (state) {
			case 0:
				hideToast();
				break;
			case 1:
				showToast("Connecting", Toast.LENGTH_LONG);
				break;
			case 2:
				long t = SystemClock.elapsedRealtime();
				// With the window started at 0, a state 2 at 15 s reconnects again, while one at
				// 25 s hides the toast and asks the user through the network alert.
				if (t - mAutoReconnectStartTime < AUTO_RECONNECT_DURATION) {
					reconnect();
				}
				else {
					hideToast();
					showNetworkAlert();
				}
				break;
			case 3:
				// State 3 restarts the window before reconnecting, so state 2 callbacks within the
				// next 20 s keep retrying automatically.
				mAutoReconnectStartTime = SystemClock.elapsedRealtime();
				reconnect();
				break;
		}		
	}
	
	/**
	 * Receives the following messages:
	 * <ul>
	 *   <li>{@link ErrorMessage}</li>
	 *   <li>{@link CustomErrorMessage}</li>
	 *   <li>{@link LoginOkMessage}</li>
	 *   <li>{@link RejoinOkMessage}</li>
	 * </ul>
	 */
	public void onMessage(Message m) {
		// The check repeats the timeout rule of onConnectionState; an expired screen drops the
		// message unhandled.
		if(mActivity != null && !mInstanceOfTable) {
			// Check for a timeout. 
			long time = SystemClock.elapsedRealtime() - mCreationTime;
			if ((mUseShortTimeout && time > TIMEOUT_SHORT) || time > TIMEOUT_LONG) {
				mActivity.setResult(100);
				mActivity.finish();
				return;
			}	
		}
		
		// Each cast matches the type number checked in its case; types not listed are ignored.
		switch (m.getType()) {
			case 13:
				LoginOkMessage lom = (LoginOkMessage)m;
				// Bonus alerts are non-fatal, so OK only dismisses them; the extra-bonus wording
				// is chosen only when getExtraBonus is positive.
				if (lom.gotBonus()) {
					if (lom.getExtraBonus() > 0) 
						showAlert("Congrats, you won " + lom.getExtraBonus() + " chips! Also, you just got your daily 1000 chips!", "Jackpot", false);
					else
						showAlert("You just got your daily 1000 chips!", "Daily bonus", false);	
				}
				break;
			case 1:
				parseError((ErrorMessage)m);
				break;
			case 20:
				parseCustomError((CustomErrorMessage)m);
				break;
			case 45:
				parseRejoin((RejoinOkMessage)m);
				break;
		
		}
	}
	
	private void parseRejoin(RejoinOkMessage m) {
		if (!mInstanceOfTable) {
			// A rejoin confirmation on a screen that is not a table makes the client leave that
			// table; this relies on onServiceInit having set mPokerService.
			mPokerService.sendLeave(m.getTableId());
		}
	}
	
	private void parseError(ErrorMessage m) {
		switch (m.getErrorType()) {
			case 1:
				// The 1 is the value of Toast.LENGTH_LONG, but the cached toast keeps the duration
				// of its first creation.
				showToast("Login failed", 1);
				break;
			case 5:
				showUpdateAlert();
				break;
			case 6:
				showFatalAlert("The beta is over. Please install the real version from Market.", "Alert");
				break;
			case 7:
				showFatalAlert("Disconnected - someone else logged in as you!", "Error");
				break;
			case 8:
				showFatalAlert("The server is full. Please try again later.", "Error");
				break;
		}
	}
	
	private void parseCustomError(CustomErrorMessage m) {
		// The server's isFatal flag decides whether pressing OK also finishes the activity.
		showAlert(m.getText(), "Alert", m.isFatal());
	}
	

	private void reconnect() {
		showToast("Reconnecting", Toast.LENGTH_SHORT);
		// Passing this makes the service report the outcome back to this listener; before
		// onServiceInit only the toast appears.
		if (mPokerService != null)
			mPokerService.connectAndLogin(this);
	}
	
	private void showToast(String text, int duration) {
		// The toast is built once with the table_toast layout at the top right and then reused, so
		// text and duration of later calls do not change it.
		if (mToast == null && mActivity != null) {
			Toast t = Toast.makeText(mActivity, text, duration);
			View v = LayoutInflater.from(mActivity).inflate(R.layout.table_toast, null);
			t.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
			t.setView(v);
			mToast = t;
		}
		
		if (mToast != null) {
			mToast.show();
		}
		
	}
	
	private void hideToast() {
		// Cancel keeps mToast, so the next showToast reshows the same instance.
		if(mToast != null) {
			mToast.cancel();
		}
	}
	
	private void showNetworkAlert() {
		DialogInterface.OnClickListener clickListener = 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(id == DialogInterface.BUTTON_POSITIVE) {
						mAutoReconnectStartTime = SystemClock.elapsedRealtime();
						reconnect();
					}
					else if(id == DialogInterface.BUTTON_NEGATIVE && (mPokerService == null || !mPokerService.isConnected())) {
						mActivity.finish();
					}			
				}
			};
		try {
			if(mPokerService != null && mActivity != null) {
				// A Reconnect dialog already on screen is not stacked with a second one on
				// repeated state 2 callbacks.
				if(mAlertDialog == null || !mAlertDialog.isShowing()) {
				    mAlertDialog = new AlertDialog.Builder(mActivity) 
					   .setTitle("Connection error")
					   .setMessage("Reconnect?")
					   .setCancelable(false)
					   .setPositiveButton("Yes", clickListener)
					   .setNegativeButton("No", clickListener)
					   .create();
				   mAlertDialog.show();
				}
			   
			} 
			else if (mActivity != null) {
				// Without a service there is nothing to reconnect, so only a No-type OK button is
				// offered, which finishes the activity because mPokerService is null.
				new AlertDialog.Builder(mActivity)
				   .setTitle("Could not connect to server")
				   .setMessage("Check your Internet connection.")
				   .setCancelable(false)
				   .setNegativeButton("OK", clickListener)
				   .create()
				   .show();
			}
		}
		catch (Exception e) {
			// Dialog could not be shown; ignore
		}
	}
	
	
	private void showFatalAlert(String message, String title) {
		showAlert(message, title, true);
	}


	private void showUpdateAlert() {
		
		DialogInterface.OnClickListener clickListener =		
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					switch (id) {
						case DialogInterface.BUTTON_POSITIVE:			
							// The positive button opens the store page for this app's own package
							// before the activity finishes.
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
							break;
					}
					
					// Both buttons finish the activity, so the screen cannot continue without the
					// update.
					mActivity.finish();
				}
			};		
		new AlertDialog.Builder(mActivity) 
		   .setTitle("Attention")
		   .setMessage("New update available on Market! You must download it to play.")
		   .setCancelable(false)
		   .setPositiveButton("Download", clickListener)
		   .setNegativeButton("Cancel", clickListener)
		   .create()
		   .show();		
	}
	

	private void showAlert(String message, String title, final boolean fatal) {
		DialogInterface.OnClickListener clickListener =		
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Non-fatal alerts just close; fatal ones also end the hosting activity.
					if (fatal) 		
						mActivity.finish();
				}
			};		
		try {
			new AlertDialog.Builder(mActivity) 
			   .setTitle(title)
			   .setMessage(message)
			   .setCancelable(false)
			   .setPositiveButton("OK", clickListener)
			   .create()
			   .show();
		}
		catch(Exception e) {
			// Dialog could not be shown; ignore
		}
	}	
	
}
