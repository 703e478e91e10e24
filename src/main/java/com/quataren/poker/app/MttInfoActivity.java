/*
 * Shows one multi-table tournament, picked by the id in the launch extras, and lets the user
 * register, unregister or open one of its tables. Once the listener reports a connection, a
 * background RefreshTask asks for the tournament info every five seconds while the volatile
 * refreshing flag stays true, and onPause clears that flag. Replies arrive in
 * MttConnectionListener.onMessage, which sends info lists and registration results to
 * handleResponse and status errors to handleError. Each info reply rebuilds the header texts and
 * the list through bindMttInfo. Sign-up actions send a request whose reply brings up a dialog and
 * an immediate refresh.
 */
package com.quataren.poker.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.InfoDialog;
import app.dialog.DialogFactory;
import app.dialog.UserInfoDialog;
import app.net.BaseConnectionListener;
import app.client.state.LoginStore;
import app.records.TableRecord;
import app.records.ValueRecord;
import app.support.AppStoreLinks;
import app.support.CancellableTask;
import app.support.NumberFormatter;
import app.support.ThreadUtils;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.LoadingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import packet.ChatMessage2;
import packet.SubtypeMessage;
import packet.StatusMessage;

import app.wire.Message2;

import analytics.AnalyticsLogger;

import adapter.MttListAdapter;

public class MttInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "MttInfoActivity";

	/**
	 * Tournament id read from the extras in onCreate; every request and every lookup in an info
	 * reply uses it, and a missing extra reads as 0.
	 */
	private long mttId;
	/**
	 * Created in onCreateDialog for id 2 and dismissed in onPause.
	 */
	private InfoDialog connectingDialog;
	/**
	 * Holds only the registered dialog so onPause can dismiss it; other dialogs are not tracked
	 * here.
	 */
	private Dialog alertDialog;
	/**
	 * Built lazily by getHelper and reused for every player profile.
	 */
	private UserInfoDialog helpDialog;

	private ServiceConnector serviceWatcher;
	private MttConnectionListener serviceListener;
	/**
	 * Null until onServiceBound runs; sendRefreshRequest sends nothing while it is null.
	 */
	private PokerService service;

	private TextView titleView;
	private TextView infoView;
	private TextView buyinView;
	private TextView playersView;
	private TextView payoutsTotalView;
	private TextView payoutsView;
	private TextView payoutsInfoView;
	private TextView payoutsTitleView;
	private LoadingView loadingView;
	private View buttonContainer;
	private TextView signUpButton;
	private ListView listView;
	private MttListAdapter adapter;
	/**
	 * The adapter's own backing list: the entry's sorted children first, then its slots, refilled
	 * in place on each bind.
	 */
	private ArrayList items;
	/**
	 * Latest entry bound; null until the first matching info reply.
	 */
	private TableRecord.EntryRecord mttInfo;
	private SimpleDateFormat dateFormat;
	private Calendar calendar;

	/**
	 * Kept so onConnected can tell whether a loop is already running.
	 */
	private RefreshTask refreshTask;
	/**
	 * Volatile because the background loop reads it while UI callbacks write it.
	 */
	private volatile boolean refreshing;
	/**
	 * Time of the last pause or resume. It starts at 0, so the first resume always shows the
	 * loading view.
	 */
	private long lastResumeTime;

	/**
	 * Last progress toast, cancelled before any result dialog or new toast so the two don't
	 * overlap.
	 */
	private Toast toast;

	private void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * Routes the timestamp through the shared calendar, then formats it with the month, day and
	 * twelve-hour pattern set in onCreate.
	 */
	private String formatTime(long timestamp) {
		calendar.setTimeInMillis(timestamp);

		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Status 27 shows a dialog quoting the entry's size and flags amounts, the same pair shown as
	 * the buy-in. Status 32 reuses the registered dialog. Statuses 33 and 34 show a toast and
	 * refresh so the button matches the server. Other levels are ignored.
	 */
	private void handleError(StatusMessage message) {
		switch (message.getLevel()) {
		case 27:
			Log.d(TAG, "Not enough chips for the buyin");
			cancelToast();

			String message1 = getString(R.string.dialog_message_not_enough_chips_mtt_format,
					QuatarenPoker.NR_FORMAT.format(mttInfo.size),
					QuatarenPoker.NR_FORMAT.format(mttInfo.flags));

			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_not_enough_chips)
					.setMessage(message1)
					.setNegativeButton(R.string.dialog_btn_cancel, null)
					.setPositiveButton(R.string.dialog_btn_get_chips, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Only a user with a non-zero id is sent to the chips screen;
							// otherwise the click just closes the dialog.
							if (service.getUserId() != 0) {
								finish();
								
								AnalyticsLogger.logEvent(MttInfoActivity.this);

								startActivity(new Intent(MttInfoActivity.this, GetChipsActivity.class));
							}
						}
					}).create().show();
			break;
		case 32:
			Log.d(TAG, "already registered");
			showRegisteredDialog();
			break;
		case 33:
			Log.d(TAG, "unregister failed");
			cancelToast();
			showShortToastRes(R.string.toast_mtt_unregister_failed);
			sendRefreshRequest();
			break;

		case 34:
			Log.d(TAG, "Cannot sign up. Already started.");
			cancelToast();
			showShortToastRes(R.string.toast_mtt_already_started);
			sendRefreshRequest();
			break;

		default:
		}
	}

	/**
	 * Subtype 19 carries the tournament list and 18 a registration result; other subtypes are
	 * dropped.
	 */
	private void handleResponse(SubtypeMessage message) {
		switch (message.getSubtype()) {
		case 19: {
			handleInfoList((TableRecord) message);
			break;
		}
		case 18: {
			handleRegistration((ValueRecord) message);
			break;
		}
		}
	}

	/**
	 * Binds only the first entry whose id equals mttId and stops scanning there, so an empty list
	 * also ends the activity.
	 */
	private void handleInfoList(TableRecord message) {
		ArrayList list = message.getEntries();
		int n = list.size();

		for (int i = 0; i < n; i++) {
			TableRecord.EntryRecord entry = (TableRecord.EntryRecord) list
					.get(i);

			if (entry.id == mttId) {
				bindMttInfo(entry);
				return;
			}
		}

		// Close when the tournament is no longer listed
		finish();
	}

	/**
	 * Kind 4 confirms a sign-up and kind 6 a withdrawal, but any kind still triggers a refresh so
	 * the button label and player count follow the new state.
	 */
	private void handleRegistration(ValueRecord message) {
		switch (message.getKind()) {
		case 4: {
			showRegisteredDialog();

			break;
		}

		case 6: {
			showUnregisteredDialog();

			break;
		}
		}

		sendRefreshRequest();
	}

	/**
	 * Not cancelable, so the user must press OK; stored in alertDialog so onPause can dismiss it.
	 */
	private void showRegisteredDialog() {
		cancelToast();
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_mtt_registered)
				.setMessage(R.string.dialog_message_mtt_registered)
				.setNeutralButton(R.string.dialog_btn_ok, null)
				.setCancelable(false).create();
		showDialogSafely(alertDialog);
	}

	private void showUnregisteredDialog() {
		cancelToast();
		showDialogSafely(new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_mtt_unregistered)
				.setMessage(R.string.dialog_message_mtt_unregistered)
				.setNeutralButton(R.string.dialog_btn_ok, null).create());
	}

	/**
	 * Derives display state from the entry's flags. isFile makes it public and therefore not
	 * started, isDirectory marks it ended, and isLinked marks the user as signed up. Payouts are
	 * starred only while public and not ended.
	 */
	private void bindMttInfo(TableRecord.EntryRecord entry) {
		mttInfo = entry;
		int numPlayers = entry.getUnusedCount();

		boolean isPublic = entry.isFile();
		boolean hasStarted = !isPublic;
		boolean hasEnded = entry.isDirectory();
		boolean hasSignedUp = entry.isLinked();
		boolean showPayouts = isPublic && !hasEnded;

		NumberFormatter formatter = NumberFormatter.getInstance();
		long[] offsets = entry.getOffsets();

		String payouts = "";
		long totalPayout = 0;

		// Sums the offsets into the total and builds one line per offset; e.g. offsets {500, 300}
		// while public give two starred lines and a starred total of 800.
		for (int i = 0; i < offsets.length; i++) {
			totalPayout += offsets[i];
			payouts += formatter.format(offsets[i], 1)
					+ (showPayouts ? "*\n" : "\n");
		}

		// Drops the newline left after the last line.
		payouts = payouts.trim();

		payoutsTotalView.setText(formatter.format(totalPayout, 1)
				+ (showPayouts ? "*" : ""));

		// The per-place breakdown appears only with more than one payout; a single payout shows
		// through the total alone.
		if (offsets.length > 1) {
			payoutsTitleView.setText(getString(
					R.string.mtt_info_title_payouts_format, offsets.length));

			payoutsView.setText(payouts);
		} else {
			payoutsTitleView.setText("");
			payoutsView.setText("");
		}

		Log.d(TAG, "hasSignedUp=" + hasSignedUp + " hasStarted="
				+ hasStarted);

		if (showPayouts) {
			payoutsInfoView.setText(getString(
					R.string.mtt_info_payouts_format, entry.type));
			payoutsInfoView.setVisibility(View.VISIBLE);
		} else {
			payoutsInfoView.setVisibility(View.GONE);
		}

		titleView.setText(entry.name);

		// Non-zero flags add a second amount after a plus sign; zero shows size alone.
		if (entry.flags != 0) {
			buyinView.setText(NumberFormatter.getInstance().formatSigned(
					entry.size, 1, true)
					+ " + "
					+ NumberFormatter.getInstance().formatSigned(entry.flags,
							1, true));
		} else {
			buyinView.setText(NumberFormatter.getInstance().formatSigned(
					entry.size, 1, true));
		}

		// An ended entry shows only its type value as the player figure. Otherwise a positive type
		// gives count/type, e.g. 7 of 9 shows "7/9".
		if (hasEnded) {
			playersView.setText("" + entry.type);
			infoView.setText(R.string.mtt_info_ended);
			buttonContainer.setVisibility(View.GONE);
		} else {
			if (entry.type > 0) {
				playersView.setText(numPlayers + "/" + entry.type);
			} else {
				playersView.setText("" + numPlayers);
			}

			signUpButton.setVisibility(isPublic ? View.VISIBLE : View.GONE);
			buttonContainer.findViewById(R.id.divider).setVisibility(
					isPublic ? View.VISIBLE : View.GONE);
			signUpButton
					.setText(hasSignedUp ? R.string.btn_mtt_unregister
							: R.string.btn_mtt_register);

			// A start time appears only when the timestamp is non-zero; zero falls back to the
			// plain open text.
			if (!isPublic) {
				infoView.setText(R.string.mtt_info_started);
			} else if (entry.timestamp != 0) {
				infoView.setText(getString(hasSignedUp ? R.string.mtt_info_open_registered_start_time_format
						: R.string.mtt_info_open_start_time_format,
						formatTime(entry.timestamp)));
			} else {
				infoView.setText(hasSignedUp ? R.string.mtt_info_open_registered
						: R.string.mtt_info_open);
			}
		}

		// Refilled in place because the adapter holds this same list. divPosition marks where the
		// slots start after the sorted children, so the adapter can tell the two groups apart.
		items.clear();
		items.addAll(sortByRank(entry.getChildren()));

		int divPosition = items.size();
		ArrayList slots = entry
				.getSlots();

		// Slots go through AppStoreLinks.prepare only when the entry is not public.
		if (!isPublic) {
			AppStoreLinks.prepare(slots);
		}

		items.addAll(slots);

		adapter.setMaxPlayers(entry.rank);
		adapter.setPositionOffset(divPosition);
		// Same isFile test as isPublic, so chips show only once the entry is no longer public.
		adapter.setShowChips(!entry.isFile());
		adapter.notifyDataSetChanged();

		loadingView.hide();

		listView.setVisibility(View.VISIBLE);

		// Final say on the button row: visible exactly when isPublic, whatever the ended branch
		// set earlier.
		buttonContainer.setVisibility(isPublic ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sorts the given list in place by ascending value and returns that same list. Every element
	 * must be a SlotRecord or the cast throws. Equal values keep their order because
	 * Collections.sort is stable.
	 */
	private ArrayList sortByRank(ArrayList list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				return compareValues((TableRecord.SlotRecord) arg0,
						(TableRecord.SlotRecord) arg1);
			}

			public int compareValues(TableRecord.SlotRecord lhs,
					TableRecord.SlotRecord rhs) {
				int lhsValue = lhs.value;
				int rhsValue = rhs.value;

				if (lhsValue < rhsValue) {
					return -1;
				} else if (lhsValue == rhsValue) {
					return 0;
				} else {
					return 1;
				}
			}
		});

		return list;
	}

	/**
	 * Called both from the UI thread and from the RefreshTask thread.
	 */
	private void sendRefreshRequest() {
		if (service != null) {
			service.sendMttInfo(mttId);
		}
	}

	public UserInfoDialog getHelper() {
		if (helpDialog == null) {
			helpDialog = new UserInfoDialog(this, null);
		}

		return helpDialog;
	}

	/**
	 * Must run before any bind, since it creates the items list and adapter and finds every view
	 * bindMttInfo writes to. The header is added before setAdapter, and the list stays invisible
	 * until data arrives.
	 */
	public void setupViews(String title) {
		setContentView(R.layout.activity_mtt_info);

		loadingView = (LoadingView) findViewById(R.id.loading_view);

		titleView = (TextView) findViewById(R.id.txt_title);

		// Header of the list with the tournament details
		View header = getLayoutInflater().inflate(R.layout.list_header_mtt,
				null);

		infoView = (TextView) header.findViewById(R.id.txt_info);
		buyinView = (TextView) header.findViewById(R.id.txt_buyin);
		playersView = (TextView) header.findViewById(R.id.txt_players);
		payoutsTotalView = (TextView) header
				.findViewById(R.id.txt_payouts_total);
		payoutsTitleView = (TextView) header.findViewById(R.id.txt_title_payouts);
		payoutsView = (TextView) header.findViewById(R.id.txt_payouts);
		payoutsInfoView = (TextView) header
				.findViewById(R.id.txt_payouts_info);

		buttonContainer = findViewById(R.id.btn_container);
		signUpButton = (TextView) buttonContainer
				.findViewById(R.id.btn_sign_up);
		signUpButton.setOnClickListener(this);

		// How-to-play button
		buttonContainer.findViewById(R.id.btn_how_to_play).setOnClickListener(
				this);

		ListView list = (ListView) findViewById(R.id.list);

		items = new ArrayList();
		adapter = new MttListAdapter(this, items);

		list.setVisibility(View.INVISIBLE);
		list.setOnItemClickListener(this);
		list.addHeaderView(header);
		list.setAdapter(adapter);

		listView = list;

		if (title != null) {
			titleView.setText(title);
		}
	}

	/**
	 * The sign-up button toggles. Guests get dialog 3, signed-up users withdraw at once with a
	 * progress toast, and others confirm in a dialog first. The reply then reaches
	 * handleRegistration or handleError.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sign_up:
			if (LoginStore.getInstance().isGuest(this)) {
				showDialogById(3);
			} else if (mttInfo.isLinked()) {
				Log.d(TAG, "unregistering from mtt " + mttId);

				cancelToast();
				toast = showLongToastRes(R.string.toast_mtt_unregistering);
				service.sendMttUnsignup(mttId);
			} else {
				showDialogSafely(new AlertDialog.Builder(this)
						.setTitle(mttInfo.name)
						.setMessage(R.string.dialog_message_mtt_register)
						.setPositiveButton(R.string.dialog_btn_register,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										Log.d(TAG, "registering for mtt "
												+ mttId);

										cancelToast();
										toast = showLongToastRes(R.string.toast_mtt_registering);
										service.sendMttSignup(mttId);
									}
								})
						.setNegativeButton(R.string.dialog_btn_cancel, null)
						.create());
			}

			break;

		case R.id.btn_how_to_play:
			showDialogById(2);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseBundle extras = getLaunchExtras();

		mttId = extras.getLong("mtt_id");

		String title = extras.getString("mtt_name");

		setupViews(title);

		// Shared by formatTime and set up here, before any reply can be bound.
		calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		dateFormat = new SimpleDateFormat("MMM dd hh:mm a");

		serviceListener = new MttConnectionListener();
		serviceWatcher = new ServiceConnector(this, serviceListener);
	}

	/**
	 * Id 2 is the how-to-play dialog opened from onClick, kept in connectingDialog so onPause can
	 * dismiss it; id 3 is the upgrade dialog for guests.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
			connectingDialog = new InfoDialog(this);
			return connectingDialog;

		case 3:
			return DialogFactory.createUpgradeMttDialog(this);

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (serviceWatcher != null) {
			serviceWatcher.unbind();
		}

		// Clears the flag so a running RefreshTask ends after its current sleep.
		refreshing = false;
	}

	@Override
	public void onItemClick(AdapterView adapter, View view, int pos, long id) {
		Object item = adapter.getItemAtPosition(pos);
		int tableId;

		if (item instanceof TableRecord.SlotRecord) {
			tableId = ((TableRecord.SlotRecord) item).id;
		} else if (item instanceof TableRecord.ItemRecord) {
			TableRecord.ItemRecord itemRecord = (TableRecord.ItemRecord) item;
			tableId = itemRecord.depth;

			if (tableId == 0 || itemRecord.index >= 0) {
				getHelper().showLeaderboardEntry(itemRecord);
				service.sendProfileRequest(itemRecord.count);
				tableId = 0;
			}
		} else {
			tableId = 0;
		}

		if (tableId != 0) {
			// Passes the tournament context along, with the seat count narrowed to a byte from
			// rank.
			Intent intent = new Intent(this, TableActivity.class);
			intent.putExtra("id", tableId);
			intent.putExtra("mtt_id", mttId);
			intent.putExtra("mtt_name", mttInfo.name);
			intent.putExtra("mtt_num_tables", mttInfo.getChildren().size());
			intent.putExtra("mtt_num_players", mttInfo.getUnusedCount());
			intent.putExtra("num_seats", (byte) mttInfo.rank);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the refresh loop. It exits after its current sleep, up to 5 seconds later.
		// onConnected turns it back on.
		refreshing = false;

		// Recorded so onResume can tell how long the screen was away.
		lastResumeTime = System.currentTimeMillis();

		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		if (connectingDialog != null) {
			connectingDialog.dismiss();
		}

		if (helpDialog != null) {
			helpDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// After more than 10 seconds away, old rows are cleared and loading shows until the next
		// bind; e.g. paused at 0 s and resumed at 12 s shows loading, while resuming at 8 s keeps
		// the old data.
		if (System.currentTimeMillis() - lastResumeTime > 10 * DateUtils.SECOND_IN_MILLIS) {
			adapter.clear();
			listView.setVisibility(View.INVISIBLE);
			buttonContainer.setVisibility(View.INVISIBLE);
			loadingView.show();
		} else {
			loadingView.hide();
		}

		if (service != null) {
			// Registers the listener again on each resume once a service is bound.
			service.addListener(serviceListener);
		}

		lastResumeTime = System.currentTimeMillis();
	}

	/**
	 * A connection listener which starts the periodic refresh of the
	 * tournament data once the connection is active and dispatches the
	 * incoming messages to the activity.
	 */
	final class MttConnectionListener extends BaseConnectionListener {
		public MttConnectionListener() {
			super(MttInfoActivity.this);
		}

		@Override
		public void onConnected() {
			// Keep the refresh loop going
			refreshing = true;

			// Skip creating a new task if it's already running
			if (refreshTask != null
					&& refreshTask.getState() == CancellableTask.State.RUNNING) {
				return;
			}

			refreshTask = new RefreshTask();
			refreshTask.start();
		}

		@Override
		public void onMessage(Message2 primitiveMessage) {
			super.onMessage(primitiveMessage);

			switch (primitiveMessage.getType()) {
			case 29: {
				SubtypeMessage message = (SubtypeMessage) primitiveMessage;

				handleResponse(message);

				break;
			}

			case 7: {
				ChatMessage2 message2 = (ChatMessage2) primitiveMessage;

				getHelper().showProfileDelayed(message2, false);

				break;
			}

			case 1: {
				StatusMessage message = (StatusMessage) primitiveMessage;

				handleError(message);

				break;
			}
			}
		}

		@Override
		public void onServiceBound(PokerService service) {
			super.onServiceBound(service);

			// Stored so requests can be sent; refresh requests are skipped until this runs.
			MttInfoActivity.this.service = service;
		}
	}

	/**
	 * Sends a request first and then sleeps 5000 ms, so a newly started loop asks for data at
	 * once.
	 */
	private class RefreshTask extends CancellableTask {
		@Override
		protected Void doInBackground(Object... args) {
			while (refreshing) {
				sendRefreshRequest();

				ThreadUtils.sleep(5000);
			}

			return null;
		}

		/**
		 * Nothing to do when the loop ends; onPostExecute only forwards here.
		 */
		protected void onFinished(Void result) {
			return;
		}

		@Override
		protected void onPostExecute(Object results) {
			onFinished((Void) results);
		}
	}
}
