/*
 * Turns connection events and server messages into UI on the screen it was built for: dialogs,
 * toasts, vibration and starting the table screen. onMessage dispatches by message type, and for
 * type 29 by subtype. onStateChanged drives one shared toast and picks between a quiet reconnect
 * and an error dialog, based on how long ago network activity was last seen. Both entry points
 * first ask non-table screens that have stayed connected too long to finish if idle. The
 * lastActivityAt and connectedAt timestamps are refreshed by the service and connection callbacks.
 * A rejoin starts PendingMessageQueue buffering, and onMessage keeps adding to it on non-table
 * screens.
 */
package app.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DelayUtils;
import app.dialog.DialogFactory;
import app.client.state.LobbyCache;
import app.client.state.RetryLimiter;
import app.records.ValueRecord;
import app.support.AppStoreLinks;
import app.support.BitmapResources;
import app.support.NumberFormatter;
import app.wire.Message2;

import com.quataren.poker.R;
import com.quataren.poker.app.BaseActivity;
import com.quataren.poker.app.DuelActivity;
import com.quataren.poker.app.GetChipsActivity;
import com.quataren.poker.app.LeaderboardActivity;
import com.quataren.poker.app.MainActivity;
import com.quataren.poker.app.MttInfoActivity;
import com.quataren.poker.app.TableActivity;
import com.quataren.poker.app.UserEditActivity;
import com.quataren.poker.app.UserInfoActivity;
import com.quataren.poker.app.UserRegisterActivity;
import com.quataren.poker.service.PokerService;

import packet.MiscMessage;
import packet.ArrayMessage;
import packet.NoticeMessage;
import packet.StatsMessage;
import packet.StatusMessage;

import protocol.messages.ConfigPacket;

public abstract class BaseConnectionListener implements ConnectionListener {

	/**
	 * Built once by showToast and reused for every later connection toast; dismissToast only
	 * cancels it, so it is never rebuilt.
	 */
	private Toast reconnectToast = null;

	/**
	 * Deadline on the uptimeMillis clock before which invite prompts are skipped; it is set one
	 * minute ahead when an invite is answered with the neutral button.
	 */
	protected long suppressPromptUntil;
	private final boolean isTableScreen;
	/**
	 * True only when the activity is neither a table screen nor any of the listed screen types;
	 * such screens get the shorter two-minute idle limit.
	 */
	private final boolean isOtherScreen;

	/** Timestamp (ms) when we most recently got any network response. */
	private long lastActivityAt;
	/** Timestamp (ms) when the current connection was established. */
	private long connectedAt;

	private PokerService service;
	private BaseActivity activity;

	/**
	 * Both timestamps start at construction time on the elapsedRealtime clock, so idle limits
	 * count from here until onServiceBound resets them.
	 */
	public BaseConnectionListener(BaseActivity activity) {
		this.activity = activity;
		this.lastActivityAt = SystemClock.elapsedRealtime();
		this.connectedAt = lastActivityAt;
		this.isTableScreen = activity instanceof TableActivity;
		this.isOtherScreen = !isTableScreen && 
				!(activity instanceof MainActivity) &&
				!(activity instanceof GetChipsActivity) &&
				!(activity instanceof UserInfoActivity) &&
				!(activity instanceof UserEditActivity) &&
				!(activity instanceof UserRegisterActivity) &&
				!(activity instanceof LeaderboardActivity) &&
				!(activity instanceof DuelActivity) &&
				!(activity instanceof MttInfoActivity);

	}

	/**
	 * Error dialogs always finish the activity once OK is pressed.
	 */
	private void showErrorDialog(String msg, String title) {
		showDialog(msg, title, true);
	}

	private void showServerAlert(MiscMessage alert) {
		showDialog(alert.getMessage(), "Alert", alert.shouldFinish());
	}

	/**
	 * Kept so showConnectionError does not stack a second Retry dialog while one is still showing.
	 */
	private AlertDialog connectionErrorDialog;

	private void showDialog(String msg, String title, final boolean finishParentIfTable) {
		showMessageDialog(msg, title, finishParentIfTable, null);
	}

	/**
	 * Shows a non-cancelable dialog with a single OK button. On OK, onOk (if given) runs after
	 * DelayUtils waits 1.0. When the flag is set the activity is finished on any screen type, not
	 * only tables. Failures while building or showing are swallowed, so nothing appears if the
	 * activity cannot host a dialog.
	 */
	private void showMessageDialog(String msg, String title, final boolean finishParentIfTable, final Runnable onOk) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface v, int which) {
				if (onOk != null) {
					DelayUtils.runAfter(1.0, new DelayUtils.Callback() {
						@Override
						public void onFinished() {
							onOk.run();
						}
					});						
				}

				if (finishParentIfTable) {
					getActivity(BaseConnectionListener.this).finish();
				}
			}				
		};

		try {
			new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("OK", listener)
					.create()
					.show();
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	public void onMessage(final Message2 m) {
		// Table screens skip both the idle check and pending-message buffering.
		if (activity != null && !isTableScreen) {
			// Make sure old activities don't stay hanging around in the background after idle timeout
			long connected = SystemClock.elapsedRealtime() - connectedAt;
			// Example: a screen of an unlisted type connected for 150000 ms exceeds 120000 and is
			// asked to finish; a main screen needs more than 780000 ms. If finishIfIdle returns
			// true the message is dropped, and the retry-limiter reset at the end is skipped as
			// well.
			if (	(isOtherScreen && (connected > 2*60*1000)) ||
					(connected > 13*60 * 1000)) {
				if (activity.finishIfIdle()) { return; }
			}
		
			// We're not in a game, so save msgs to pending
			if (PendingMessageQueue.hasPending()) {
				PendingMessageQueue.enqueue(m);
			}
		}

		switch (m.getType()) {
		case 13: { // stats
			LobbyCache.getInstance().onMessage(m);

			// The analytics event is logged only on the main screen; on other screens the cast
			// throws and the exception is ignored.
			try {
				MainActivity activity = (MainActivity)this.activity;
				activity.analytics.logEvent("login_ok", null);
			} catch (Exception e) {

			}

			// Extract daily bonus amount from stats msg
			StatsMessage stats = (StatsMessage)m;
			// When the stats carry a bonus, a positive chip count shows the full bonus dialog;
			// zero or a negative count shows a fixed 1,000-chip text instead.
			if (stats.hasExtra2()) {
				int chips = stats.getOffsetX();
				if (chips > 0) {
					showDailyBonus(chips, stats.getOffsetY(), stats.getMode(), stats.getOffsetZ());
				}
				else {
					showDialog(activity.getString(R.string.dialog_message_daily_bonus_format, "1,000"), activity.getString(R.string.dialog_title_daily_bonus), false);							
				}

				if (this.activity != null) {
					// commit writes the bonus time synchronously; it runs after the dialog has
					// been requested, whichever dialog was chosen.
					PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putLong("last_daily_bonus", System.currentTimeMillis()).commit();
				}
			}
			break;
		}

		case 1: { // status
			handleLoginError((StatusMessage)m);
			break;
		}

		case 20: { // alert
			showServerAlert((MiscMessage)m);
			break;
		}

		case 17:
		case 18: {
			LobbyCache.getInstance().onMessage(m);
			break;
		}
		case 45: { // rejoin
			handleRejoin((ConfigPacket)m);
			break;
		}
		
		case 29: { // generic info
			handleDialogMessage((packet.SubtypeMessage)m);
			break;
		}
		}
		// Runs after every message that passed the idle check, including types with no case here.
		RetryLimiter.getInstance().resetIfExpired();
	}

	/**
	 * Subtypes not listed here are ignored.
	 */
	private void handleDialogMessage(packet.SubtypeMessage m) {
		switch (m.getSubtype()) {
			case 9: { // slot or blackjack event, for the game dialog showing
				if (activity instanceof MainActivity) {
					((MainActivity)activity).onGameEvent((app.protocol.GameEvent)m);
				}
				break;
			}
			case 18: { // mtt event
				handleMttEvent((ValueRecord)m);
				break;
			}
			case 25: { // invite to play
				// Invites are skipped on table screens and until suppressPromptUntil passes. The
				// positive button joins the table whose id is the message sequence, the neutral
				// one silences invites for 60000 ms, and any other button does nothing.
				if (!isTableScreen && (SystemClock.uptimeMillis() > suppressPromptUntil)) {
					final ArrayMessage arr = ((ArrayMessage)m);
					final int tblId = m.getSequence();
					DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == Dialog.BUTTON1) {
								joinTable(BaseConnectionListener.this, tblId);
							}
							else if (which == Dialog.BUTTON3) {
								suppressPromptUntil = SystemClock.uptimeMillis() + 1*60*1000;
							}								
						}
					};
					Dialog d = DialogFactory.createInvitedDialog(activity, onClick, arr.getTag(), arr.getLabel());
					d.show();
				}
				break;
			}
			
			case 23: { // daily bonus
				NoticeMessage nm = (NoticeMessage)m;
				// Takes the same dialog path as the daily bonus carried in a stats message.
				showDailyBonus(nm.getChips(), nm.getGold(), nm.getMode(), nm.getExtra());
				break;
			}
		}
	}

	/**
	 * Formats chips and gold with NumberFormatter and shows the bonus dialog. On the main screen,
	 * OK calls onDailyBonusDismissed(false) after the DelayUtils wait. On any other screen the
	 * MainActivity cast throws, and the same text is shown without a callback.
	 */
	private void showDailyBonus(int chips, int gold, int vip_days, int vip_level) {
		String chipsString = NumberFormatter.getInstance().format(chips, 1);
		String goldString = NumberFormatter.getInstance().format(gold, 1);

		if ((chips > 2000) && (chips != 5000)) {
			try {
				final Context a = activity;
				final MainActivity act = (MainActivity)a;
				showMessageDialog(a.getString(R.string.dialog_message_daily_bonus_new_format, chipsString, goldString), activity.getString(R.string.dialog_title_daily_bonus), false, new Runnable() {
					@Override
					public void run() {
						act.onDailyBonusDismissed(false);
					}										
				});
			} catch (Exception e) {
				showDialog(activity.getString(R.string.dialog_message_daily_bonus_new_format, chipsString, goldString), activity.getString(R.string.dialog_title_daily_bonus), false);					
			}
		}
		else {
			try {
				final Context a = activity;
				final MainActivity act = (MainActivity)a;
				showMessageDialog(a.getString(R.string.dialog_message_daily_bonus_new_format, chipsString, goldString), activity.getString(R.string.dialog_title_daily_bonus), false, new Runnable() {
					@Override
					public void run() {
						act.onDailyBonusDismissed(false);
					}										
				});
			} catch (Exception e) {
				showDialog(activity.getString(R.string.dialog_message_daily_bonus_new_format, chipsString, goldString), activity.getString(R.string.dialog_title_daily_bonus), false);					
			}
		}
	}

	/**
	 * Maps a status level to a dialog or toast; other levels are ignored. Levels 8, 7 and 6 finish
	 * the activity after OK, 19 keeps it open, 1 and 26 only toast, and 5 shows the update prompt.
	 */
	private void handleLoginError(StatusMessage message) {
		switch (message.getLevel()) {
		case 8: 
			showErrorDialog("The server is full. Please try again later.", "Error");
			break;
		case 7: {
			showErrorDialog("Disconnected - someone else logged in as you!", "Error");
			break;
		}								
		case 6: {
			showErrorDialog("The beta is over. Please install the real version from Market.", "Alert");
			break;
		}
		case 1: {
			showToast("Login failed", Toast.LENGTH_LONG);
			break;
		}
		case 19: {
			showDialog("Sorry, all guest accounts are currently in use. Please try again later or register a real account.", "Currently unavailable", false);							
			break;
		}
		case 26: {
			showToast("Internal Facebook error", Toast.LENGTH_LONG);							
			break;
		}
		case 5: {
			showUpdateRequired();
			break;
		}
		}
	}

	/**
	 * Both buttons finish the activity; Download first opens the URI from AppStoreLinks with
	 * ACTION_VIEW.
	 */
	private void showUpdateRequired() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface v, int which) {
				if (which == Dialog.BUTTON1) {
					getActivity(BaseConnectionListener.this).startActivity(new Intent(Intent.ACTION_VIEW, AppStoreLinks.getStoreUri(getActivity(BaseConnectionListener.this))));
				}
				getActivity(BaseConnectionListener.this).finish();
			}
		};
		new AlertDialog.Builder(activity)
		.setTitle("Attention")
		.setMessage("New update available on Google Play! You must download it to play.")
		.setCancelable(false)
		.setPositiveButton("Download", listener)
		.setNegativeButton("Cancel", listener)
		.create()
		.show();
	}

	
	/**
	 * On table screens rejoin is ignored here. Elsewhere, without data the table screen opens.
	 * With data, a leave is sent for the table and no screen opens.
	 */
	private void handleRejoin(ConfigPacket conf) {
		if (!isTableScreen) {
			if (! conf.isDataPresent()) {
				Log.i("net", "GOT REJOIN OK IN BASELISTENER");
				
				Intent intent = new Intent(activity, TableActivity.class);			
				intent.putExtra("id", conf.getSequence());
				// Buffering starts before the table screen is launched, so messages arriving
				// meanwhile are queued by onMessage behind this rejoin message.
				PendingMessageQueue.startBuffering(conf);
				activity.startActivity(intent);				
			}
			else {
				Log.i("net", "GOT REJOIN AS SPECTATOR IN BASELISTENER, sending leave");
				service.sendLeave(conf.getSequence());
			}
		}
		
	}

	/**
	 * Kinds other than 1 and 2 are ignored.
	 */
	private void handleMttEvent(ValueRecord m) {
		int kind = m.getKind();
		switch (kind) {
		case 1: // mtt start, join


			Log.d("mtt", "GOT MTT JOIN, mtt="+m.getName());

			showMttStart(m, false);
			break;

		case 2: // mtt move
			Log.d("mtt", "GOT MTT MOVE");
			showMttStart(m, true);
			break;
		}
	}

	/**
	 * On a table screen, a start asks yes or no and joins only on yes, while a move goes to
	 * moveMtt. Off a table, both start and move show an OK-only dialog that joins. Each dialog is
	 * paired with a 400 ms vibration. The type4 byte is passed on as the auto_seat extra.
	 */
	private void showMttStart(ValueRecord m, boolean move) {
		final long mttId = m.getValue();
		final int tblId = m.getCode();

		final byte err = m.getType4();

		if (isTableScreen) {
			if (!move) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case Dialog.BUTTON1:

							joinMtt(BaseConnectionListener.this, mttId, tblId, err, move);
							break;
						}
					}
				};

				AlertDialog dlg = new AlertDialog.Builder(activity)
				.setTitle(m.getName())
				.setMessage(R.string.dialog_message_mtt_starting_w_options)
				.setCancelable(false)
				.setNegativeButton(R.string.dialog_btn_no, listener)
				.setPositiveButton(R.string.dialog_btn_yes, listener)
				.create();

				activity.showDialogSafely(dlg);
				vibrateDevice();

			}
			else {
				moveMtt(mttId, tblId, err, move);
			}
		}
		else {
			AlertDialog dlg = new AlertDialog.Builder(activity)
			.setTitle(m.getName())
			.setMessage(R.string.dialog_message_mtt_starting)
			.setCancelable(false)
			.setNeutralButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int w) {
					joinMtt(BaseConnectionListener.this, mttId, tblId, err, move);
				}						
			})
			.create();

			activity.showDialogSafely(dlg);
			vibrateDevice();
		}
	}

	/**
	 * Ignores a move to the current table. Otherwise it waits until 5000 ms have passed since the
	 * last action. Last action 1200 ms ago gives a 3800 ms wait, during which the table is marked
	 * closing; 6000 ms ago gives 0 and the move runs at once. The move toasts, finishes the table
	 * screen and then starts the new table.
	 */
	private void moveMtt(final long mttId, final int tblId, final int err, final boolean move) {
		Log.d("mtt", "baselistener: got mtt move. finishing current tbl activity");
		final TableActivity tblActivity  = (TableActivity)(isTableScreen ? activity : null);

		// Ignore a move to the table we're already at; otherwise wait until 5 seconds have passed since the last in-game action
		if (tblActivity.getTableId() == tblId) {
			Log.w("mtt", "got mtt move to table im already at, ignoring.");
			return;
		}
		else {
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(BaseConnectionListener.this), R.string.toast_mtt_moved, Toast.LENGTH_LONG).show();		
					if (isTable(BaseConnectionListener.this)) {
						getActivity(BaseConnectionListener.this).finish();
					}
					joinMtt(BaseConnectionListener.this, mttId, tblId, err, move);
				}
			};

			long timeSinceLastAction = tblActivity.getElapsedSinceLastAction();
			long cooldown = 5000;
			long wantToWait = Math.max(0, cooldown - timeSinceLastAction);
			if (wantToWait > 0) {
				Toast.makeText(activity, "onMttMove: delaying move with " + wantToWait+" ms", Toast.LENGTH_LONG).show();		
				tblActivity.markClosing();
				// new Handler() binds to the calling thread's looper, so the delayed move runs on
				// that thread.
				new Handler().postDelayed(runnable, wantToWait);
			}
			else {
				runnable.run();
			}
		}
	}

	private void vibrateDevice() {
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(400);
	}

	/**
	 * Re-registers this listener with the service when one is bound; the toast is shown even
	 * without a service.
	 */
	private void reconnect() {
		showToast("Reconnecting", Toast.LENGTH_SHORT);
		if (service != null) {
			service.addListener(BaseConnectionListener.this);
		}				
	}

	/**
	 * Also reached from the Retry button through onRetry, which refreshes the 20-second window
	 * before reconnecting.
	 */
	private void onConnectionReady() {
		lastActivityAt = SystemClock.elapsedRealtime();
		reconnect();
	}

	@Override
	public void onStateChanged(int state) {
		// Same idle rule as in onMessage; a finished idle screen ignores the state change.
		if (activity != null && !isTableScreen) {
			// Make sure old activities don't stay hanging around in the background after idle timeout
			long connected = SystemClock.elapsedRealtime() - connectedAt;
			if (	(isOtherScreen && (connected > 2*60*1000)) ||
					(connected > 13*60 * 1000)) {
				if (activity.finishIfIdle()) { return; }
			}
		}

		switch (state) {
		case 0: {
			dismissToast();
			break;
		}
		case 1: {
			showToast("Connecting", Toast.LENGTH_LONG);
			break;
		}
		case 2: {
			// Within 20000 ms of the last activity the listener quietly re-registers. For example,
			// 15000 ms reconnects, while 25000 ms replaces the toast with the error dialog.
			long timeSinceLastActivity = SystemClock.elapsedRealtime() - lastActivityAt;
			if (timeSinceLastActivity < 20000) {
				reconnect();
			}
			else {
				dismissToast();				
				showConnectionError();
			}
			break;
		}
		case 3: {
			onConnectionReady();
			break;
		}
		}
	}

	/**
	 * With a bound service, shows a Retry dialog unless one is already showing; Retry re-runs
	 * onConnectionReady. Without a service, OK is the negative button and finishes the activity
	 * unless a service exists and is connected. Exceptions while showing are swallowed.
	 */
	private void showConnectionError() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == Dialog.BUTTON1) {
					onRetry(BaseConnectionListener.this);
				}
				else if (which == Dialog.BUTTON2){
					if (getService(BaseConnectionListener.this) == null || !getService(BaseConnectionListener.this).isConnected()) {
						getActivity(BaseConnectionListener.this).finish();
					}
				}
			}
		};
		try {
			if ((service != null) && (activity != null)) {
				if ((connectionErrorDialog == null) || !connectionErrorDialog.isShowing()) {					
					connectionErrorDialog = new AlertDialog.Builder(activity)
					.setTitle("Connection Error")
					.setMessage("Please reconnect to the internet to continue.")
					.setCancelable(false)
					.setPositiveButton("Retry", listener)
					.create();
					connectionErrorDialog.show();
				}
			}
			else if (activity != null) {
				new AlertDialog.Builder(activity)
				.setTitle("Could not connect to server")
				.setMessage("Check your Internet connection.")
				.setCancelable(false)
				.setNegativeButton("OK", listener)
				.create()
				.show();							
			}
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	public void onServiceBound(PokerService s) {
		// Binding restarts both the idle window counted from connectedAt and the 20-second
		// activity window.
		service = s;
		connectedAt = SystemClock.elapsedRealtime();
		lastActivityAt = SystemClock.elapsedRealtime();
	}

	@Override
	public void onLoggedIn() {

	}

	@Override
	public void onForceReconnect() {
		// Refreshing lastActivityAt here makes a following state 2 reconnect quietly instead of
		// showing the error dialog.
		lastActivityAt = SystemClock.elapsedRealtime();
	}

	@Override
	public void onConnected() {
		lastActivityAt = SystemClock.elapsedRealtime();
	}

	private void dismissToast() {
		if (reconnectToast != null) {
			reconnectToast.cancel();
		}
	}

	/**
	 * The toast is built on the first call with that call's text and duration, placed top-right
	 * with the reconnect icon. Later calls re-show that same toast, so the first text and duration
	 * remain.
	 */
	private void showToast(String message, int duration) {
		if ((reconnectToast == null) && (activity != null)) {
			reconnectToast = Toast.makeText(activity, message, duration);
			View toastView = LayoutInflater.from(activity).inflate(R.layout.reconnect_icon, null);
			ImageView iv = (ImageView)toastView.findViewById(R.id.img);
			iv.setImageBitmap(BitmapResources.loadBitmap(activity, R.drawable.ic_reconnect));
			reconnectToast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
			reconnectToast.setView(toastView);
		}
		if (reconnectToast != null) {
			reconnectToast.show();
		}
	}

	/**
	 * These static accessors let the anonymous listeners above reach this instance's private state
	 * and methods.
	 */
	static PokerService getService(BaseConnectionListener listener) {
		return listener.service;
	}

	static boolean isTable(BaseConnectionListener listener) {
		return listener.isTableScreen;
	}

	static BaseActivity getActivity(BaseConnectionListener listener) {
		return listener.activity;
	}

	static void onRetry(BaseConnectionListener listener) {
		listener.onConnectionReady();
	}

	private void startTable(int newTblId) {
		Intent intent = new Intent(activity, TableActivity.class);			
		intent.putExtra("id", newTblId);
		activity.startActivity(intent);				
	}

	static void joinTable(BaseConnectionListener listener, int newTblId) {
		listener.startTable(newTblId);
	}

	/**
	 * Opens the table screen with the tournament id, table id, auto_seat value and a flag telling
	 * whether this came from a move.
	 */
	private void startMttTable(long mttId, int tblId, int err, boolean move) {
		Intent intent = new Intent(activity, TableActivity.class);			
		intent.putExtra("mtt_id", mttId);				
		intent.putExtra("id", tblId);				
		intent.putExtra("auto_seat", err);		
		intent.putExtra("moved", move);		
		activity.startActivity(intent);				
	}

	static void joinMtt(BaseConnectionListener listener, long mttId, int tblId, int err, boolean move) {
		listener.startMttTable(mttId, tblId, err, move);
	}
}
