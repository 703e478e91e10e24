/*
 * Runs the two-country duel screen: it reads the player's chip count and country from the launch
 * extras, picks a duel buy-in and lets the player change it, loads the rival country and
 * head-to-head stats, and lists open duels on a second tab. Server traffic goes through a
 * ServiceConnector bound to the inner DuelListener, which stores the PokerService, starts a
 * background poll when connected and routes incoming messages. The shared `watching` flag ties the
 * flow together: startWatching sets it, a reply with action 1 clears it before opening the table,
 * and finish() and finishIfIdle() both check it.
 */
package com.quataren.poker.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.duel.DuelStats;
import com.quataren.poker.model.rpc.duel.Duels;
import com.quataren.poker.model.rpc.duel.Rivals;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.AmountChooser;
import com.quataren.poker.widget.AmountChooser.AmountListener;
import com.quataren.poker.widget.LoadingTextView;
import com.quataren.poker.widget.TabLayout;

import adapter.DuelListAdapter;
import app.data.cache.DuelsLoader;
import app.dialog.AmountDialog;
import app.dialog.DialogFactory;
import app.dialog.DialogListenerAdapter;
import app.net.BaseConnectionListener;
import packet.DuelState;
import packet.MarkerMessage;
import packet.SubtypeMessage;
import app.wire.Message2;
import app.data.remote.Callbacks.ProductsCallback;
import rpc.DuelsFetcher;
import app.client.state.CountryFlags;
import app.client.state.LoginStore;
import app.support.CancellableTask;
import app.support.NumberFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DuelActivity extends BaseActivity implements OnClickListener, ProductsCallback, AmountListener {

	/**
	 * Passed as the first argument to AmountChooser.configure in onPrepareDialog, together with
	 * minBuyin, maxBuyin and the current buy-in.
	 */
	private static final int SAMPLING_RANGE = 5;

	private static final int DIALOG_AMOUNT_PICKER = 2;
	private static final int DIALOG_NOT_ENOUGH_CHIPS = 3;
	private static final int DIALOG_DUEL_REMOVED = 4;
	private static final int DIALOG_UPGRADE_DUEL = 5;

	private long chipsCount;
	private long minBuyin;
	private long maxBuyin;

	private DuelListener listener;
	private ServiceConnector duelRequester;
	private PokerService service;

	private TabLayout tabLayout;
	private ViewSwitcher viewSwitcher;
	private ListView listView;
	private LoadingTextView loadingText;
	private View statsTable;
	private View watchLoadingView;

	private DuelListAdapter adapter;
	private boolean destroyed;
	/**
	 * Volatile because StatsPollTask reads it on its worker thread while the main thread sets it
	 * in onConnected, onPause and onDestroy.
	 */
	private volatile boolean pollingActive;

	private int rivalCountryId = -1;
	private int countryId;
	private DuelStats duelStats;

	private long buyin;

	private boolean sortDescending;

	private Duels duels;
	private ArrayList tables;

	private TextView buyinButton;
	private View bottomPanel;

	private Handler handler = new Handler();

	private StatsPollTask pollTask;

	/**
	 * True while a range request is outstanding. While it is set, finishIfIdle refuses, onLoggedIn
	 * repeats the request and finish() sends sendRequest2.
	 */
	private boolean watching;

	private long lastRefreshTime;

	private long lastResumeTime;

	/**
	 * Set true on every resume and false only when a duel row is tapped, so opening a table from
	 * the list keeps this screen alive, while any other pause finishes it.
	 */
	private boolean finishOnPause;
	
	private class StatsPollTask extends CancellableTask {

		public StatsPollTask() {
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Void) result);
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Checks the flag once per pass, so clearing it ends the loop after at most one 5000
			// ms sleep. Duels are requested only while the switcher shows child 1, which the watch
			// tab selects.
			while (pollingActive) {
				if (service != null) {
					if (viewSwitcher.getDisplayedChild() == 1) {
						requestDuels();
					}
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void handleResult(Void result) {

		}

	}

	private final class DuelListener extends BaseConnectionListener {
		public DuelListener() {
			super(DuelActivity.this);
		}

		@Override
		public void onConnected() {
			super.onConnected();
			pollingActive = true;
			// Prevents a second poll loop when the connection comes back while the earlier task is
			// still running.
			if (pollTask == null || pollTask.getStatus() != CancellableTask.Status.RUNNING) {
				pollTask = new StatsPollTask();
				pollTask.start();
			}
		}

		@Override
		public void onMessage(Message2 message) {
			super.onMessage(message);
			// Only type 29 is handled. Subtype 14 carries the duel list and subtype 10 the reply
			// to a range request, and other types are left to the base listener.
			switch (message.getType()) {
			case 29:
				handleDialogMessage((SubtypeMessage) message);
				break;
			}
		}

		private void handleDialogMessage(SubtypeMessage message) {
			switch (message.getSubtype()) {
			case 14:
				handleDuelsReceived((DuelState) message);
				break;
			case 10:
				handleWatchResponse((MarkerMessage) message);
				break;
			}
		}

		@Override
		public void onLoggedIn() {
			super.onLoggedIn();
			// After a re-login, a range request that was outstanding is sent again, so the player
			// stays in the queue. Otherwise the list is refreshed.
			if (watching) {
				startWatching();
			} else {
				requestDuels();
			}
		}

		@Override
		public void onServiceBound(PokerService service) {
			super.onServiceBound(service);
			DuelActivity.this.service = service;
		}

		private void handleWatchResponse(MarkerMessage message) {
			int action = message.getAction();
			if (action == 1) {
				if (!destroyed) {
					// Cleared before finish() so the activity's finish() does not send
					// sendRequest2 for a request that has already succeeded.
					watching = false;

					Intent intent = new Intent(DuelActivity.this, TableActivity.class);
					intent.putExtra("id", message.getTableId());
					intent.putExtra("num_seats", (byte) 2);
					intent.putExtra("auto_seat_me", message.isAutoSeat());
					intent.putExtra("duel_buyin", buyin);
					startActivity(intent);
					finish();
				}
			} else if (action == 3) {
				if (service != null) {
					service.sendRequest3();
				}
			} else if (action == 2) {
				showDialogSafely(DIALOG_DUEL_REMOVED);
			}
		}

		private void handleDuelsReceived(final DuelState duelState) {
			// Each new list is sorted by rank in the current direction. The sort button later only
			// reverses this stored list in place.
			tables = duelState.getDuels();
			Collections.sort(tables, new OrderComparator(sortDescending));
			adapter.setDuels(tables);
			watchLoadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clears the list and shows the watch spinner. The rival data is loaded through DuelsLoader
	 * only once per activity; after that, only the stats are fetched again, and only if a rival
	 * was found.
	 */
	private void loadDuels() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		watchLoadingView.setVisibility(View.VISIBLE);
		if (duels == null) {
			DuelsLoader.getDuels(this, new ProductsCallback() {
				public void onDuels(final Duels duels) {
					// The loader's result is handled on the handler's thread because it writes to
					// views.
					handler.post(new Runnable() {
						public void run() {
							DuelActivity.this.duels = duels;
							Rivals rivals = duels != null ? duels.getRivals(countryId) : null;
							if (rivals == null) {
								findViewById(R.id.loading_spinner_stats).setVisibility(View.GONE);
								((TextView) findViewById(R.id.txt_duel_info)).setText(R.string.duel_info_text_not_available);
								showTabsAnimated();
								return;
							}
							// Whichever of the pair is not the player's country becomes the rival.
							// For example, with countryId 7 and a pair of (7, 12), rivalCountryId
							// becomes 12.
							rivalCountryId = rivals.country1 == countryId ? rivals.country2 : rivals.country1;
							((TextView) findViewById(R.id.txt_duel_info)).setText(getString(R.string.duel_info_text_format,
									CountryFlags.getInstance().getCountryName(rivalCountryId)));
							((TextView) findViewById(R.id.txt_country_1)).setText(rivals.getCountry1Name());
							((TextView) findViewById(R.id.txt_country_2)).setText(rivals.getCountry2Name());
							// showDuelStats ignores a null return, so stats show at once only when
							// fetch returns them. Stats delivered later reach onResult, and a
							// failure reaches onFailure, because this activity is passed in as the
							// callback.
							showDuelStats(DuelsFetcher.fetch(DuelActivity.this, DuelActivity.this, countryId));
						}
					});
				}

				public void onResult(Object result) {
					onDuels((Duels) result);
				}

				public void onFailure() {
					finish();
				}
			});
		} else {
			if (rivalCountryId != -1) {
				showDuelStats(DuelsFetcher.fetch(this, this, this.countryId));
			}
		}
	}

	private static final class OrderComparator implements Comparator {
		private final boolean descending;

		public OrderComparator(boolean descending) {
			super();
			this.descending = descending;
		}

		/**
		 * For ranks 3 and 7, descending returns 7 - 3 = 4, so rank 7 sorts first; ascending
		 * returns -4, so rank 3 sorts first.
		 */
		public int compareRivals(DuelState.Duel o1, DuelState.Duel o2) {
			if (descending) {
				return o2.rank - o1.rank;
			}
			return o1.rank - o2.rank;
		}

		public int compare(Object object1, Object object2) {
			return compareRivals((DuelState.Duel) object1, (DuelState.Duel) object2);
		}
	}

	private void setBuyin(long buyin) {
		this.buyin = buyin;
		buyinButton.setText(getString(R.string.btn_duel_buyin_format, NumberFormatter.getInstance().format(buyin, 1)));
		// Saved under the same key that onCreate reads, so the chosen buy-in is the starting value
		// next time.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("duel_buyin", buyin).commit();
	}

	private void setBottomPanelShown(boolean s) {
		int visibility = s ? View.VISIBLE : View.INVISIBLE;
		// Does nothing when the panel already has the requested visibility, so the enter or exit
		// animation does not replay. The stats table follows the panel only once stats exist.
		if (bottomPanel.getVisibility() != visibility) {
			bottomPanel.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				if (duelStats != null) {
					statsTable.setVisibility(visibility);
				}
			} else {
				statsTable.setVisibility(View.GONE);
			}
			Animation animation = AnimationUtils.loadAnimation(this, s ? R.anim.amount_in : R.anim.amount_out);
			bottomPanel.startAnimation(animation);
			if (duelStats != null) {
				statsTable.startAnimation(animation);
			}
		}
	}

	/**
	 * Stores the stats so setBottomPanelShown and onFailure can tell they have arrived. The view
	 * updates are posted to the handler, which lets onResult and the retry in onFailure call this
	 * method from any thread.
	 */
	public void showDuelStats(final DuelStats duelStats) {
		if (duelStats == null)
			return;
		this.duelStats = duelStats;
		handler.post(new Runnable() {
			public void run() {
				findViewById(R.id.loading_spinner_stats).setVisibility(View.GONE);
				if (bottomPanel.getVisibility() == View.VISIBLE) {
					statsTable.setVisibility(View.VISIBLE);
				}
				String games;
				NumberFormatter formatter = NumberFormatter.getInstance();
				((TextView) findViewById(R.id.txt_games_played_country1)).setText(games = formatter.format(duelStats.getNumHandsPlayed(),
						1));
				((TextView) findViewById(R.id.txt_games_played_country2)).setText(games);

				((TextView) findViewById(R.id.txt_wins_country1)).setText(formatter.format(duelStats.getCountry1Wins(), 1));
				((TextView) findViewById(R.id.txt_wins_country2)).setText(formatter.format(duelStats.getCountry2Wins(), 1));
				((TextView) findViewById(R.id.txt_winning_percentage_country1)).setText(duelStats.getCountry1WinningPercentage() + "%");
				((TextView) findViewById(R.id.txt_winning_percentage_country2)).setText(duelStats.getCountry2WinningPercentage() + "%");
				showTabsAnimated();
			}
		});
	}

	private void showTabsAnimated() {
		// Runs only once. After the tabs become visible, later calls from stats refreshes leave
		// them alone.
		if (tabLayout.getVisibility() != View.VISIBLE) {
			tabLayout.setVisibility(View.VISIBLE);
			viewSwitcher.setVisibility(View.VISIBLE);
			Animation inAnimation = new AlphaAnimation(0, 1);
			Animation outAnimation = new AlphaAnimation(1, 0);
			// Both fades last 450 ms and start after 250 ms. The tabs and switcher fade in while
			// the loading view fades out.
			inAnimation.setDuration(450);
			inAnimation.setStartOffset(250);
			outAnimation.setDuration(450);
			outAnimation.setStartOffset(250);

			tabLayout.startAnimation(inAnimation);
			viewSwitcher.startAnimation(inAnimation);

			View loadingView = findViewById(R.id.loading_view);
			loadingView.setVisibility(View.INVISIBLE);
			loadingView.startAnimation(outAnimation);
		}
	}

	void requestDuels() {
		refreshDuels(0L);
	}

	void refreshDuels(long time) {
		// A time of 0 means "now". refreshIfStale passes the time it has already read so both use
		// the same timestamp. The time is recorded even when no service is bound yet.
		lastRefreshTime = time == 0L ? System.currentTimeMillis() : time;
		if (service != null) {
			service.sendChips15();
		}
	}

	void refreshIfStale() {
		long time = System.currentTimeMillis();
		// Switching to the watch tab refreshes only if more than 5000 ms have passed since the
		// last request. For example, a request 3000 ms ago is skipped and one 6000 ms ago is
		// refreshed.
		if (time - lastRefreshTime > 5000L) {
			refreshDuels(time);
		}
	}

	@Override
	public boolean finishIfIdle() {
		if (watching) {
			return false;
		}
		return super.finishIfIdle();
	}

	/** 开始watch功能或显示升级对话框 */
	private void startWatching() {
		// Guest accounts cannot start a duel and are offered an upgrade instead. Without a bound
		// service the call does nothing and `watching` stays unchanged.
		if (LoginStore.getInstance().isGuest(this)) {
			showDialogSafely(DIALOG_UPGRADE_DUEL);
			return;
		}
		if (service != null) {
			bottomPanel.setVisibility(View.INVISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			tabLayout.findViewById(R.id.tab_watch).setSelected(true);
			// The tabs stay locked on the watch tab while the range request is pending.
			tabLayout.setEnabled(false);

			watching = true;
			service.sendRangeRequest(minBuyin, buyin);
		}
	}

	public void onClick(View view) {
		// This check runs before the button ID is looked at, so a player below the 100-chip
		// minimum cannot open the buy-in picker either.
		if (chipsCount < minBuyin) {
			showDialogSafely(DIALOG_NOT_ENOUGH_CHIPS);
			return;
		}
		if (view.getId() == R.id.btn_start_duel) {
			startWatching();
		} else if (view.getId() == R.id.btn_set_buyin) {
			showDialogSafely(DIALOG_AMOUNT_PICKER);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 防止屏幕变暗
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		BaseBundle extras = getLaunchExtras();
		// Both extras are required. Without them the activity closes before any layout or listener
		// is set up.
		if (!extras.containsKey("chips_count") || !extras.containsKey("country_id")) {
			finish();
			return;
		}

		long chipsCount = extras.getLong("chips_count");
		countryId = extras.getInt("country_id");

		this.chipsCount = chipsCount;
		this.minBuyin = 100L;
		// The most a player can choose is their chip count, up to a limit of 100000.
		this.maxBuyin = Math.min(chipsCount, 100000L);

		buyin = PreferenceManager.getDefaultSharedPreferences(this).getLong("duel_buyin", 0L);
		if (buyin == 0L) {
			// With no saved value, the default is 5% of the chips rounded down to a multiple of
			// 100 and capped at 10000. For example, 123456 chips gives 6172, which becomes 6100.
			buyin = Math.min((long) (this.chipsCount * 0.05) / 100L * 100L, 10000L);
		} else {
			if (buyin > this.chipsCount) {
				buyin = this.chipsCount;
			}
		}

		// A saved or default value is then kept between minBuyin and maxBuyin. The lower limit is
		// checked first.
		if (buyin < minBuyin) {
			buyin = minBuyin;
		} else if (buyin > maxBuyin) {
			buyin = maxBuyin;
		}

		setContentView(R.layout.activity_duel);

		sortDescending = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("duels_descending", true);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		listView = (ListView) findViewById(R.id.list);
		bottomPanel = findViewById(R.id.bottom);
		findViewById(R.id.btn_start_duel).setOnClickListener(this);
		buyinButton = (TextView) findViewById(R.id.btn_set_buyin);
		buyinButton.setOnClickListener(this);
		loadingText = (LoadingTextView) findViewById(R.id.loading_text);
		loadingText.setText(R.string.duel_loading_text);
		statsTable = findViewById(R.id.table_stats);

		watchLoadingView = findViewById(R.id.loading_view_watch);

		setBuyin(buyin);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tab_play:
					viewSwitcher.setDisplayedChild(0);
					break;
				case R.id.tab_watch:
					refreshIfStale();
					viewSwitcher.setDisplayedChild(1);
					break;
				}
			}
		});

		listener = new DuelListener();
		duelRequester = new ServiceConnector(this, listener);

		adapter = new DuelListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Tapping a duel opens that table with two seats. Unlike the path in
				// handleWatchResponse, it sends no auto-seat or buy-in extras.
				DuelState.Duel duel = adapter.getItem(position);
				if (duel != null) {
					finishOnPause = false;
					Intent intent = new Intent(DuelActivity.this, TableActivity.class);
					intent.putExtra("id", duel.id);
					intent.putExtra("num_seats", (byte) 2);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.btn_sort).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortDescending = !sortDescending;
				PreferenceManager.getDefaultSharedPreferences(DuelActivity.this).edit().putBoolean("duels_descending", sortDescending).commit();
				// Reversing the stored list is enough because handleDuelsReceived already sorted
				// it in the other direction.
				if (tables != null) {
					Collections.reverse(tables);
					adapter.setDuels(tables);
				}
			}
		});
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_AMOUNT_PICKER:
			// The bottom panel is hidden while the picker is open (see onPrepareDialog) and
			// restored on both cancel and dismiss.
			DialogListenerAdapter listener = new DialogListenerAdapter() {
				public void onCancel(DialogInterface dialog) {
					setBottomPanelShown(true);
				}

				public void onDismiss(DialogInterface dialog) {
					setBottomPanelShown(true);
				}
			};

			Dialog dialog = new AmountDialog(this, this, true);
			dialog.setOnCancelListener(listener);
			dialog.setOnDismissListener(listener);
			return dialog;
		case DIALOG_NOT_ENOUGH_CHIPS:
			return new AlertDialog.Builder(this).setTitle(R.string.dialog_title_not_enough_chips).setMessage(
					getString(R.string.dialog_message_not_enough_chips_duel_format, NumberFormatter.getInstance().format(minBuyin, 1)))
					.setNegativeButton(R.string.dialog_btn_cancel, null).setPositiveButton(R.string.dialog_btn_get_chips, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Going to the chip screen requires a bound service with a non-zero
							// user ID. Otherwise the dialog simply closes.
							if (service != null && service.getUserId() != 0) {
								finish();
								startActivity(new Intent(DuelActivity.this, GetChipsActivity.class));
							}
						}
					}).create();
		case DIALOG_DUEL_REMOVED:
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// "Yes" sends the range request again with the current buy-in, and "No"
						// leaves the screen.
						startWatching();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						finish();
						break;
					}
				}
			};
			return new AlertDialog.Builder(this).setTitle(R.string.dialog_title_duel_removed_from_queue).setMessage(R.string.dialog_message_duel_removed_from_queue)
					.setPositiveButton(R.string.dialog_btn_yes, clickListener).setNegativeButton(R.string.dialog_btn_no, clickListener).create();
		case DIALOG_UPGRADE_DUEL:
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Closes with RESULT_OK when the player accepts the upgrade. Declining
						// leaves the screen open.
						setResult(RESULT_OK);
						finish();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};
			return DialogFactory.createUpgradeDuelDialog(this, onClickListener);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (duelRequester != null) {
			duelRequester.unbind();
		}
		// Stops the poll loop in addition to unbinding the connector.
		pollingActive = false;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onConfirm(long amount) {
		// Saves and shows the confirmed amount, then brings the bottom panel back.
		setBuyin(amount);
		setBottomPanelShown(true);
	}

	public void finish() {
		super.finish();
		// Marks the activity as gone so replies arriving later no longer start a table or schedule
		// a stats retry.
		destroyed = true;
		if (watching && service != null) {
			service.sendRequest2();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops on every pause and restarts only when DuelListener.onConnected runs again.
		pollingActive = false;
		if (finishOnPause && !isFinishing()) {
			finish();
		}
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_AMOUNT_PICKER:
			AmountDialog amountDialog = (AmountDialog) dialog;
			AmountChooser chooser = amountDialog.getChooser();
			// Runs each time the picker is shown, so it always opens at the current buy-in within
			// the current limits.
			chooser.configure(SAMPLING_RANGE, minBuyin, maxBuyin, buyin);
			setBottomPanelShown(false);
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	public void onResult(Object result) {
		showDuelStats((DuelStats) result);
	}

	protected void onResume() {
		super.onResume();
		finishOnPause = true;

		long resumeTime = System.currentTimeMillis();
		// Reloads at most once every 10 seconds. Because lastResumeTime starts at 0, the first
		// resume always loads.
		if (resumeTime - lastResumeTime > 10000L) {
			loadDuels();
		}
		if (service != null) {
			// Registers the listener again on each resume, once a service has been bound.
			service.addListener(listener);
		}
		lastResumeTime = System.currentTimeMillis();
	}

	@Override
	public void onFailure() {
		// Keeps retrying every 5000 ms until stats arrive or the activity is finished.
		if (duelStats == null && !destroyed) {
			handler.postDelayed(new Runnable() {
				public void run() {
					showDuelStats(DuelsFetcher.fetch(DuelActivity.this, DuelActivity.this, countryId));
				}
			}, 5000L);
		}
	}

}
