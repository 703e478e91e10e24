/*
 * Shows a lobby of poker tables in four size tabs plus a tournament tab, filled from messages sent
 * by a bound service. Once the service reports a connection, a background task asks it every five
 * seconds for the table and tournament lists until the activity pauses or is destroyed. Each table
 * list reply is filtered by the hide-full setting, split into size buckets, sorted and handed to
 * the adapter for the selected tab, while tournament records fill the fifth list. Sort order, the
 * hide-full setting and the last tab are kept in the default shared preferences, and clicking a
 * row opens either a tournament screen or a table screen.
 */
package com.quataren.poker.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.quataren.poker.R;
import com.quataren.poker.model.TableInfoComparator;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.LoadingView;
import com.quataren.poker.widget.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import adapter.TableListAdapter;
import app.net.BaseConnectionListener;
import protocol.messages.ByteIndexMessage;
import packet.ChatMessage2;
import packet.StatusMessage;
import packet.TableList;
import packet.TableList.Table;
import packet.SubtypeMessage;
import app.wire.Message2;
import app.records.TableRecord;
import app.support.CancellableTask;
import app.support.TableNameFormatter;
import app.support.ThreadUtils;

public class LobbyActivityOld extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Sends each incoming message to a handler by its numeric type, and starts polling when the
	 * connection is up.
	 */
	private final class LobbyListener extends BaseConnectionListener {

		public LobbyListener() {
			super(LobbyActivityOld.this);
		}

		@Override
		public void onConnected() {
			// The flag is set before the task starts so its loop runs, and a new task is made only
			// if none is running, so repeated connects do not start two polling loops.
			refreshing = true;
			if (refreshTask == null || refreshTask.getState() != CancellableTask.State.RUNNING) {
				refreshTask = new RefreshTask();
				refreshTask.start();
			}
		}

		@Override
		public void onMessage(Message2 message) {
			super.onMessage(message);
			switch (message.getType()) {
				case 1: {
					handleStatus((StatusMessage) message);
					break;
				}
				case 2: {
					handleTableList((TableList) message);
					break;
				}
				case 7: {
					// Type 7 carries the chip threshold that the adapter uses.
					adapter.setChipThreshold(((ChatMessage2) message).getChipThreshold());
					break;
				}
				case 29: {
					handleMessage((SubtypeMessage) message);
					break;
				}
				case 46: {
					ByteIndexMessage msg = (ByteIndexMessage) message;
					// Only index 7 sends a leave for the message's sequence.
					if (msg.getIndex() == 7) {
						LobbyActivityOld.this.service.sendLeave(msg.getSequence());
					}
					break;
				}
			}
		}

		@Override
		public void onServiceBound(PokerService service) {
			super.onServiceBound(service);
			// Until this runs, the refresh loop skips sending and onResume adds no listener,
			// because both check this field for null.
			LobbyActivityOld.this.service = service;
		}
	}

	/**
	 * Its loop runs on a background thread and reads the volatile refreshing flag, so clearing the
	 * flag stops it, though only after the current five-second sleep ends.
	 */
	private class RefreshTask extends CancellableTask {

		@Override
		protected Void doInBackground(Object... arg0) {
			while (refreshing) {
				if (service != null) {
					// The replies come back through onMessage as type 2 (table list) and type 29
					// (tournament records).
					service.sendRequest0();
					service.sendMttList();
				}
				ThreadUtils.sleep(5000L);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			finish((Void) result);
		}

		protected void finish(Void result) {}
	}

	/**
	 * Gives an empty string for null or for anything that is not an entry record, so the
	 * tournament name extra is never null.
	 */
	private static String getTableName(Object obj) {
		return (obj == null || !(obj instanceof TableRecord.EntryRecord) ? "" : ((TableRecord.EntryRecord) obj).name);
	}

	private PokerService service;
	private LobbyListener listener;
	private TableListAdapter adapter;
	private ServiceConnector serviceConnector;
	private final ArrayList tinyTables = new ArrayList(), smallTables = new ArrayList(), mediumTables = new ArrayList(),
			largeTables = new ArrayList(), mttTables = new ArrayList();
	private RefreshTask refreshTask;
	private volatile boolean refreshing;
	private boolean descending;
	private boolean hideFullTables;
	private boolean hideFullTablesAlt;
	private Editor prefsEditor;
	private CompoundButton hideFullCheckbox;
	private TabLayout tabLayout;
	private ListView listView;
	private LoadingView loadingView;
	private long lastResumeTime;
	/**
	 * The last list received is kept so that toggling the filter can rebuild the buckets without
	 * asking the server.
	 */
	private Table[] tables;
	private TableRecord tableRecord;

	private void splitTables(Table[] tables) {
		// Tables is still null before the first list arrives, for example if the filter is toggled
		// early.
		if (tables == null) {
			return;
		}

		tinyTables.clear();
		smallTables.clear();
		mediumTables.clear();
		largeTables.clear();

		boolean hideFullTables = this.hideFullTables;
		boolean hideFullTablesAlt = this.hideFullTablesAlt;
		for (int i = 0; i < tables.length; i++) {
			final Table table = tables[i];
			{
				// A table is kept only if both tests pass. With both flags off, every table is
				// kept. With them on, a full 6/6 table fails the first test, and a table with a
				// type other than 0 passes the second only if it is neither joinable nor full.
				if ((!hideFullTables || table.players != table.numSeats)
						&& (!hideFullTablesAlt || table.getType() == 0 || (!table.isJoinable() && table.players != table.numSeats))) {
					// The first size test that matches picks the bucket, and anything not tiny,
					// small or medium goes to large.
					if (TableNameFormatter.isTiny(table)) {
						tinyTables.add(table);
					}
					else if (TableNameFormatter.isSmall(table)) {
						smallTables.add(table);
					}
					else if (TableNameFormatter.isMedium(table)) {
						mediumTables.add(table);
					}
					else {
						largeTables.add(table);
					}
				}
			}
		}

		// The comparator is built from the current descending flag so that fresh lists match the
		// sort button state.
		final Comparator cmp = new TableInfoComparator(descending);
		Collections.sort(tinyTables, cmp);
		Collections.sort(smallTables, cmp);
		Collections.sort(mediumTables, cmp);
		Collections.sort(largeTables, cmp);
		updateAdapter();
	}

	private void handleStatus(StatusMessage status) {
		switch (status.getLevel()) {
			// Only level 32 is handled, and other levels are ignored.
			case 32: {
				showShortToastText("You have already signed up for that tournament");
				break;
			}
		}
	}

	private void handleMessage(SubtypeMessage message) {
		switch (message.getSubtype()) {
			case 19: {
				handleTableRecord((TableRecord) message);
				break;
			}
		}
	}

	private void handleTableRecord(TableRecord record) {
		if (record == null) {
			return;
		}

		// The record is stored so that toggling hide-full can rebuild the tournament list from it.
		tableRecord = record;
		mttTables.clear();
		final ArrayList records = record.getEntries();

		// Sorts the entry list returned by the record in place.
		Collections.sort(records, new Comparator() {

			public int compare(Object o1, Object o2) {
				return compareEntries((TableRecord.EntryRecord) o1, (TableRecord.EntryRecord) o2);
			}

			private int compareEntries(TableRecord.EntryRecord entry1, TableRecord.EntryRecord entry2) {
				// Entries are ordered by state, then size, then name, and descending negates the
				// result. For example, states 0 and 2 give -2, so the state-0 entry comes first in
				// ascending order.
				int ret = entry1.getState() - entry2.getState();
				if (ret == 0) {
					ret = (int) (entry1.size - entry2.size);
					if (ret == 0) {
						ret = entry1.name.compareTo(entry2.name);
					}
				}
				return (descending ? -ret : ret);
			}
		});

		boolean hideFullTables = this.hideFullTables;
		for (Iterator i = records.iterator(); i.hasNext(); ) {
			TableRecord.EntryRecord entry = (TableRecord.EntryRecord) i.next();
			// With hide-full on, only entries whose state is 0 are listed.
			if (!hideFullTables || entry.getState() == 0) {
				// Wraps the entry in a Table holding its id and its size, and stores the entry in
				// record so that onItemClick can read the tournament name.
				Table table = new Table((int) entry.id, (short) 0, (byte) 0, (byte) 0, 0, (byte) 4, (int) entry.size, (int) entry.size, !entry.isFile(), false,
						entry.flags, false, (byte) 0);
				table.record = entry;
				mttTables.add(table);
			}
		}

		updateAdapter();
	}

	private void handleTableList(TableList tableList) {
		tables = tableList.getTables();
		splitTables(tables);
		// The loading view is hidden once a table list has arrived.
		loadingView.hide();
	}

	private void updateAdapter() {
		// Tab indices match the ones the tab listener saves under lobby_index: 1 small, 2 medium,
		// 3 large, 4 tournaments, and any other index falls back to tiny.
		switch (tabLayout.getSelectedIndex()) {
			case 1: {
				adapter.setTables(smallTables);
				break;
			}
			case 2: {
				adapter.setTables(mediumTables);
				break;
			}
			case 3: {
				adapter.setTables(largeTables);
				break;
			}
			case 4: {
				adapter.setTables(mttTables);
				break;
			}
			default: {
				adapter.setTables(tinyTables);
				break;
			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_show_full_tables: {
				// The checkbox means "show full", so the new hide flag is the old checked state.
				// Clicking a checked box unchecks it and sets hide to true.
				boolean isChecked = hideFullCheckbox.isChecked();
				hideFullCheckbox.setChecked(!isChecked);
				hideFullTables = isChecked;
				hideFullTablesAlt = isChecked;
                prefsEditor.putBoolean("hide_full_tables", isChecked);
				splitTables(tables);
				// Both list sets are rebuilt, and handleTableRecord returns at once if no record
				// has arrived yet.
				handleTableRecord(tableRecord);
				break;
			}
			case R.id.btn_sort: {
				// Flips the flag and saves it, then reverses the lists in place instead of sorting
				// them again, since the comparator only negates its result.
				prefsEditor.putBoolean("order_descending", descending = !descending);
				Collections.reverse(tinyTables);
				Collections.reverse(smallTables);
				Collections.reverse(mediumTables);
				Collections.reverse(largeTables);
				Collections.reverse(mttTables);
				updateAdapter();
				break;
			}
		}
		// One commit covers whichever preference the branch above wrote.
		prefsEditor.commit();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lobby_old);
		final Bundle extras = getLaunchExtras();
		final long playerChips = extras.getLong("chips_count");
		if (isLargeNotTablet()) {
			getGetChipsButton().setTextEnabled(false);
		}
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = pref.edit();
		descending = pref.getBoolean("order_descending", false);
        // Both hide flags come from the same saved preference.
        hideFullTablesAlt = hideFullTables = pref.getBoolean("hide_full_tables", false);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		tabs.setSelectedIndex(pref.getInt("lobby_index", 0));
		final TableListAdapter adapter = new TableListAdapter(this, playerChips);
		final ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The default branch treats any other view id as the large tab. The list scrolls back to
		// its top, and the index is saved for the next launch.
		tabs.setOnClickListener(new OnClickListener() {
			ArrayList items;
			int index;

			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_medium: {
						items = mediumTables;
						index = 2;
						break;
					}
					case R.id.btn_mtt: {
						items = mttTables;
						index = 4;
						break;
					}
					case R.id.btn_small: {
						items = smallTables;
						index = 1;
						break;
					}
					case R.id.btn_tiny: {
						items = tinyTables;
						index = 0;
						break;
					}
					default: {
						items = largeTables;
						index = 3;
					}
				}
				adapter.setTables(items);
				list.setSelectionAfterHeaderView();
				pref.edit().putInt("lobby_index", index).commit();
			}
		});
		tabLayout = tabs;
		listView = list;
		this.adapter = adapter;

		findViewById(R.id.btn_sort).setOnClickListener(this);

		hideFullCheckbox = (CheckBox) findViewById(R.id.checkbox_show_full_tables);
		// The box is shown inverted because it means "show full".
		hideFullCheckbox.setChecked(!hideFullTables);
		findViewById(R.id.btn_show_full_tables).setOnClickListener(this);

		listener = new LobbyListener();
		// The connector binds the service, and the bound and connected callbacks reach the
		// listener through it.
		serviceConnector = new ServiceConnector(this, listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceConnector != null) {
			serviceConnector.unbind();
		}
		refreshing = false;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		loadingView.show();
		listView.setVisibility(View.INVISIBLE);
		// Recording the time lets onResume keep the lists if the user comes back within ten
		// seconds.
		lastResumeTime = System.currentTimeMillis();
		Table table = (Table) parent.getItemAtPosition(position);
		Intent intent;
		// Type 4 marks tournament rows built by handleTableRecord, and their id is widened to long
		// for the extra.
		if (table.getType() == 4) {
			intent = new Intent(this, MttInfoActivity.class);
			intent.putExtra("mtt_id", (long) table.id);
			intent.putExtra("mtt_name", getTableName(table.record));
		}
		else {
			intent = new Intent(this, TableActivity.class);
			intent.putExtra("id", table.id);
			intent.putExtra("num_seats", table.numSeats);
		}
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops here and starts again only when onConnected runs.
		refreshing = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After more than ten seconds, the size buckets and the adapter are cleared (the
		// tournament list is left as is). A quicker return only hides the loading view that
		// onItemClick showed.
		if (System.currentTimeMillis() - lastResumeTime > 10000) {
			tinyTables.clear();
			smallTables.clear();
			mediumTables.clear();
			largeTables.clear();
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		else {
			loadingView.hide();
		}
		if (service != null) {
			// The listener is added again on each resume once the service is bound.
			service.addListener(listener);
		}
		lastResumeTime = System.currentTimeMillis();
		listView.setVisibility(View.VISIBLE);
	}
}
