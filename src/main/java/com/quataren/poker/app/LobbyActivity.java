/*
 * Runs the lobby screen. Table lists and tournament records arrive from the bound service as
 * messages, are split into eight category lists, filtered and sorted, and the list for the
 * selected tab and mode (cash games or tournaments) goes to one TableListAdapter. LobbyListener
 * handles service messages and starts a RefreshTask that re-requests data in a loop while
 * serviceRunning is true; onPause and onDestroy clear that flag to stop it. Tapping a row opens a
 * table or tournament screen, or, while readyToEnter is false, stores the tap and shows a
 * ChipsBonusDialog whose close or purchase callbacks replay it. Sort order, full-table hiding,
 * mode and last tab per mode are kept in default SharedPreferences.
 */
package com.quataren.poker.app;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import app.dialog.ChipsBonusDialog;
import app.dialog.DelayUtils;
import app.dialog.InfoDialog;

import billing.BillingManager;

import com.android.billingclient.api.Purchase;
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

import app.wire.Message2;

import packet.ChatMessage2;
import packet.StatusMessage;
import packet.SubtypeMessage;
import packet.TableList;

import protocol.messages.ByteIndexMessage;

import app.records.TableRecord;

import app.support.AnalyticsEvent;
import app.support.CancellableTask;
import app.support.TableNameFormatter;
import app.support.ThreadUtils;

import app.net.BaseConnectionListener;

import adapter.TableListAdapter;

public class LobbyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ChipsBonusDialog.ChipsBonusCallback, BillingManager.BillingListener {
    /**
     * Single adapter for the visible list; refreshAdapter and the tab listener swap which category
     * list it shows.
     */
    private TableListAdapter adapter;
    /**
     * Persisted as "order_descending"; flips the comparators used in applyFilters and
     * handleRecords.
     */
    private boolean descending;
    private CompoundButton fullTablesCheck;
    /**
     * Persisted as "hide_full_tables"; onCreate and the checkbox handler always set it together
     * with hideFullStrict.
     */
    private boolean hideFull;
    /**
     * itemId, clickedView, clickedPosition and clickedParent hold a row tap deferred behind the
     * chips dialog so it can be replayed with the same arguments.
     */
    private long itemId;
    private View clickedView;
    private int clickedPosition;
    private AdapterView clickedParent;
    private ListView listView;
    private LobbyListener listener;
    private LoadingView loadingView;
    /**
     * Set on each entered row and on resume; onResume compares against it to decide whether to
     * clear the lists.
     */
    private long lastClickTime;
    private PokerService service;
    private ServiceConnector connector;
    /**
     * Last table array received, kept so the full-table toggle can refilter without waiting for
     * the next server list.
     */
    private TableList.Table[] tableArray;
    private TabLayout tabLayout, tabs;
    private boolean hideFullStrict;
    private TableRecord tableRecord;
    /**
     * False while the chips dialog must be shown before entering a table; onCreate sets it from
     * the launch extras and the dialog callbacks set it true.
     */
    private boolean readyToEnter = false;
    /**
     * Volatile because RefreshTask reads it on its background thread while lifecycle callbacks
     * write it on the UI thread.
     */
    private volatile boolean serviceRunning;
    private SharedPreferences.Editor prefsEditor;
    private boolean showingTournaments;
    /**
     * Current poller; onConnected checks its status so at most one runs.
     */
    private RefreshTask refreshTask;
    /**
     * True keeps TableInfoComparator ordering in applyFilters; false makes applyFilters use
     * sortAll, which orders by player count only.
     */
    private boolean sortByPlayer = true;
    private ImageView toggleIcon;
    private ChipsBonusDialog chipsDialog;
    
    /**
     * Product id passed to the billing manager when the dialog's buy button is used.
     */
    private String offerProductId = "com.quataren.poker.chips.special.offer.1600k";

    /**
     * Cash-game tab 0 list; smallTables, mediumTables and largeTables are tabs 1 to 3 for cash
     * games.
     */
    private final ArrayList regularTables = new ArrayList();

    private final ArrayList smallTables = new ArrayList();

    private final ArrayList mediumTables = new ArrayList();

    private final ArrayList largeTables = new ArrayList();

    /**
     * Tournament tab 0 list; bingoTables, doubleUpTables and mttRecords are tabs 1 to 3 in
     * tournament mode.
     */
    private final ArrayList sngTables = new ArrayList();

    private final ArrayList bingoTables = new ArrayList();

    private final ArrayList doubleUpTables = new ArrayList();

    /**
     * Filled by handleRecords with Table wrappers around tournament entries, not by applyFilters.
     */
    private final ArrayList mttRecords = new ArrayList();

    /**
     * Returns the entry's name, or an empty string when the table carries no EntryRecord, so the
     * intent extra is never null.
     */
    private static String getRecordName(Object paramObject) {
        if ((paramObject != null) && ((paramObject instanceof TableRecord.EntryRecord)))
            return ((TableRecord.EntryRecord) paramObject).name;
        return "";
    }

    /**
     * Rebuilds all seven cash and special lists from one server array, sorts them and updates the
     * adapter; a null array leaves the current lists untouched.
     */
    private void applyFilters(TableList.Table[] paramArrayOfTable) {
        if (paramArrayOfTable == null)
            return;
        this.regularTables.clear();
        this.smallTables.clear();
        this.mediumTables.clear();
        this.largeTables.clear();
        this.sngTables.clear();
        this.bingoTables.clear();
        this.doubleUpTables.clear();
        // Copied to locals once so every table in this pass is judged by the same settings.
        boolean hideFull = this.hideFull;
        boolean hideFullStrict = this.hideFullStrict;
        for (int i = 0; i < paramArrayOfTable.length; i++) {
            TableList.Table table = paramArrayOfTable[i];
            // With hideFull on, a table whose player count equals its seat count is dropped; for
            // example 6 players at 6 seats is hidden, 5 at 6 is kept.
            if ((!hideFull) || (table.players != table.seats)) {
                // The strict check also drops tables that report isFull, except kind 0 tables,
                // which pass this second test whatever their fill.
                if ((!hideFullStrict) || (table.getKind() == 0)
                        || ((!table.isFull()) && (table.players != table.seats))) {
                    // A special table goes to bingo (state 1), double-up (state 2), nowhere (state
                    // 3) or sng (any other state), and never into the size checks below.
                    if (TableNameFormatter.isSpecial(table)) {
                        byte type = table.getState();
                        if (type == 1) {
                            this.bingoTables.add(table);
                            continue;
                        }
                        if (type == 2) {
                            this.doubleUpTables.add(table);
                            continue;
                        }

                        // state 3 tables are not listed at all
                        if (type == 3) {
                            continue;
                        }
                        this.sngTables.add(table);
                        continue;
                    }

                    // Non-special tables are tried as regular, then small, then medium; anything
                    // left over falls into largeTables, so every non-special table lands in
                    // exactly one list.
                    if (TableNameFormatter.isRegular(table)) {
                        this.regularTables.add(table);

                        continue;
                    }
                    if (TableNameFormatter.isSmall(table)) {
                        this.smallTables.add(table);

                        continue;
                    }
                    if (TableNameFormatter.isMedium(table))
                        this.mediumTables.add(table);
                    else
                        this.largeTables.add(table);
                }
            }
        }
        // One comparator instance serves all seven lists; descending is captured at construction
        // time.
        TableInfoComparator tableInfoComparator = new TableInfoComparator(this.descending);
        if (this.sortByPlayer) {
            Collections.sort(this.regularTables, tableInfoComparator);
            Collections.sort(this.smallTables, tableInfoComparator);
            Collections.sort(this.mediumTables, tableInfoComparator);
            Collections.sort(this.largeTables, tableInfoComparator);
            Collections.sort(this.sngTables, tableInfoComparator);
            Collections.sort(this.bingoTables, tableInfoComparator);
            Collections.sort(this.doubleUpTables, tableInfoComparator);
        } else {
            sortAll();
        }
        refreshAdapter();
    }

    /**
     * Only status level 32 produces a message; other levels are ignored here.
     */
    private void handleError(StatusMessage paramStatusMessage) {
        if (paramStatusMessage.getLevel() == 32)
            showShortToastText("You have already signed up for that tournament");
    }

    /**
     * Only subtype 19 carries tournament records; other subtypes of message type 29 are dropped.
     */
    private void handleRecordMessage(SubtypeMessage paramMessage) {
        switch (paramMessage.getSubtype()) {
            default:
                return;
            case 19:
                handleRecords((TableRecord) paramMessage);
        }

    }

    /**
     * Keeps the record for later refiltering, rebuilds mttRecords from its entries, and redraws
     * only when tournament mode is showing.
     */
    private void handleRecords(TableRecord paramTableRecord) {
        if (paramTableRecord == null) {
            return;
        }
        this.tableRecord = paramTableRecord;
        this.mttRecords.clear();
        ArrayList localArrayList = paramTableRecord.getEntries();
        // Sorts the record's own entry list in place by state, then size, then name; for states
        // equal and sizes 100 and 40 the difference is 60, so the size-40 entry comes first unless
        // descending negates the result.
        Collections.sort(localArrayList, new Comparator<TableRecord.EntryRecord>() {
            @Override
            public int compare(TableRecord.EntryRecord paramAnonymousEntryRecord1, TableRecord.EntryRecord paramAnonymousEntryRecord2) {
                int i = paramAnonymousEntryRecord1.getState() - paramAnonymousEntryRecord2.getState();
                if (i == 0)
                    i = (int) (paramAnonymousEntryRecord1.size - paramAnonymousEntryRecord2.size);
                if (i == 0)
                    i = paramAnonymousEntryRecord1.name.compareTo(paramAnonymousEntryRecord2.name);
                if (LobbyActivity.this.descending)
                    return -i;
                return i;
            }
        });
        // With hideFull on, only entries in state 0 are kept.
        boolean bool = this.hideFull;
        Iterator localIterator = localArrayList.iterator();
        while (true) {
            if (!localIterator.hasNext()) {
                if (!this.showingTournaments)
                    break;
                refreshAdapter();
                break;
            }
            TableRecord.EntryRecord localEntryRecord = (TableRecord.EntryRecord) localIterator.next();
            if ((!bool) || (localEntryRecord.getState() == 0)) {
                // Each kept entry is wrapped in a Table built from its id and size so the same
                // adapter can show it; the record is attached so onItemClick can read its name.
                TableList.Table localTable = new TableList.Table((int) localEntryRecord.id, (short)0, (byte)0, (byte)0, 0, (byte)4, (int) localEntryRecord.size, (int) localEntryRecord.size, !localEntryRecord.isFile(), false, localEntryRecord.flags, false, (byte)0);
                localTable.record = localEntryRecord;
                this.mttRecords.add(localTable);
            }
        }
    }

    /**
     * Keeps the array for the full-table toggle, refilters, and hides the spinner once the first
     * list has arrived.
     */
    private void handleTableList(TableList paramTableList) {
        this.tableArray = paramTableList.getTables();
        applyFilters(this.tableArray);
        this.loadingView.hide();
    }

    /**
     * Binds to PokerService on the application context and, once connected, passes the purchase
     * JSON and signature to the service's sendFriendRequest.
     */
    private void bindPurchase(final String originalJson, final String signature) {
        Context context = getApplicationContext();
        Intent localIntent = new Intent(context, PokerService.class);
        context.bindService(localIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName paramAnonymousComponentName, IBinder paramAnonymousIBinder) {
                ((PokerService.LocalBinder) paramAnonymousIBinder).getService().sendFriendRequest(originalJson, signature);
            }

            @Override
            public void onServiceDisconnected(ComponentName paramAnonymousComponentName) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Orders every list, including mttRecords, by player count: ascending when sortByPlayer is
     * true, descending when false; for players 2 and 5 the ascending result puts 2 first.
     */
    private void sortAll() {
        Collections.sort(this.regularTables, (TableList.Table localTable1, TableList.Table localTable2) -> {
            byte tableSize1, tableSize2;
            if (sortByPlayer) {
                tableSize1 = localTable1.players;
                tableSize2 = localTable2.players;
            } else {
                tableSize1 = localTable2.players;
                tableSize2 = localTable1.players;
            }
            return Byte.compare(tableSize1, tableSize2);
        });
        Collections.sort(this.smallTables, (TableList.Table localTable1, TableList.Table localTable2) -> {
            byte tableSize1, tableSize2;
            if (sortByPlayer) {
                tableSize1 = localTable1.players;
                tableSize2 = localTable2.players;
            } else {
                tableSize1 = localTable2.players;
                tableSize2 = localTable1.players;
            }
            return Byte.compare(tableSize1, tableSize2);
        });
        Collections.sort(this.mediumTables, (TableList.Table localTable1, TableList.Table localTable2) -> {
            byte tableSize1, tableSize2;
            if (sortByPlayer) {
                tableSize1 = localTable1.players;
                tableSize2 = localTable2.players;
            } else {
                tableSize1 = localTable2.players;
                tableSize2 = localTable1.players;
            }
            return Byte.compare(tableSize1, tableSize2);
        });
        Collections.sort(this.largeTables, (TableList.Table localTable1, TableList.Table localTable2) -> {
            byte tableSize1, tableSize2;
            if (sortByPlayer) {
                tableSize1 = localTable1.players;
                tableSize2 = localTable2.players;
            } else {
                tableSize1 = localTable2.players;
                tableSize2 = localTable1.players;
            }
            return Byte.compare(tableSize1, tableSize2);
        });
        Collections.sort(this.sngTables, (TableList.Table localTable1, TableList.Table localTable2) -> {
            byte tableSize1, tableSize2;
            if (sortByPlayer) {
                tableSize1 = localTable1.players;
                tableSize2 = localTable2.players;
            } else {
                tableSize1 = localTable2.players;
                tableSize2 = localTable1.players;
            }
            return Byte.compare(tableSize1, tableSize2);
        });
        Collections.sort(this.bingoTables, (TableList.Table localTable1, TableList.Table localTable2) -> {
            byte tableSize1, tableSize2;
            if (sortByPlayer) {
                tableSize1 = localTable1.players;
                tableSize2 = localTable2.players;
            } else {
                tableSize1 = localTable2.players;
                tableSize2 = localTable1.players;
            }
            return Byte.compare(tableSize1, tableSize2);
        });
        Collections.sort(this.doubleUpTables, (TableList.Table localTable1, TableList.Table localTable2) -> {
            byte tableSize1, tableSize2;
            if (sortByPlayer) {
                tableSize1 = localTable1.players;
                tableSize2 = localTable2.players;
            } else {
                tableSize1 = localTable2.players;
                tableSize2 = localTable1.players;
            }
            return Byte.compare(tableSize1, tableSize2);
        });
        Collections.sort(this.mttRecords, (TableList.Table localTable1, TableList.Table localTable2) -> {
            byte tableSize1, tableSize2;
            if (sortByPlayer) {
                tableSize1 = localTable1.players;
                tableSize2 = localTable2.players;
            } else {
                tableSize1 = localTable2.players;
                tableSize2 = localTable1.players;
            }
            return Byte.compare(tableSize1, tableSize2);
        });
        // Redraws with the newly ordered lists; callers from onClick also call refreshAdapter
        // again afterwards.
        refreshAdapter();
    }

    /**
     * Maps the selected tab index to a list, choosing the tournament or cash list by mode; any
     * index other than 1, 2 or 3 falls to tab 0's lists.
     */
    private void refreshAdapter() {
        switch (this.tabLayout.getSelectedIndex()) {
            default:
                this.adapter.setTables(showingTournaments ? sngTables : regularTables);
                return;
            case 1:
                this.adapter.setTables(showingTournaments ? bingoTables : smallTables);
                return;
            case 2:
                this.adapter.setTables(showingTournaments ? doubleUpTables : mediumTables);
                return;
            // Tab 3 leaves the switch and is handled by the statement after it.
            case 3:
        }
        this.adapter.setTables(showingTournaments ? this.mttRecords : this.largeTables);
    }

    /**
     * Sets the toggle icon and the four tab labels for the current mode, then selects the given
     * tab index.
     */
    private void updateTabs(int paramInt) {
        this.toggleIcon.setImageResource(showingTournaments ? R.drawable.ic_cash_games : R.drawable.ic_tournaments);
        this.tabs.setTabText(0, showingTournaments ? R.string.table_type_sng_long : R.string.table_name_tiny);
        this.tabs.setTabText(1, showingTournaments ? R.string.table_type_bingo_bango : R.string.table_name_small);
        this.tabs.setTabText(2, showingTournaments ? R.string.table_type_double_up : R.string.table_name_medium);
        this.tabs.setTabText(3, showingTournaments ? R.string.table_type_mtt : R.string.table_name_big);
        this.tabs.selectTab(paramInt);
    }

    /**
     * Called from the chips dialog; starts the purchase flow for offerProductId with this activity
     * as host.
     */
    @Override
    public void onBuyRequested(BillingManager billingManager) {
            billingManager.startPurchase(this, offerProductId);
    }

    /**
     * Dismisses the dialog and replays the stored tap; with readyToEnter now true, onItemClick
     * enters the table instead of reopening the dialog.
     */
    @Override
    public void onCloseRequested() {
        this.chipsDialog.dismiss();
        this.readyToEnter = true;
        onItemClick(clickedParent, this.clickedView, this.clickedPosition, this.itemId);
    }

    /**
     * Every branch ends at the shared commit below, which writes whatever preference edits that
     * branch made.
     */
    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                break;
            case R.id.btn_help:
                showDialogById(2);
                break;
            // Flips sortByPlayer and reorders all lists by player count in the new direction.
            case R.id.btn_sort_player:
            case R.id.label_player_table:
                this.sortByPlayer = !this.sortByPlayer;
                sortAll();
                refreshAdapter();
                break;
            case R.id.btn_show_full_tables: {
                // the checkbox shows "show full tables", so a checked box before the click means hide them now
                boolean checked = this.fullTablesCheck.isChecked();
                this.fullTablesCheck.setChecked(!checked);
                this.hideFull = checked;
                this.hideFullStrict = checked;
                this.prefsEditor.putBoolean("hide_full_tables", checked);
                applyFilters(this.tableArray);
                handleRecords(this.tableRecord);
                break;
            }
            // Flips and persists the order, then reverses the existing lists in place rather than
            // sorting them again.
            case R.id.btn_sort:
                this.prefsEditor.putBoolean("order_descending", this.descending = !this.descending);
                Collections.reverse(this.regularTables);
                Collections.reverse(this.smallTables);
                Collections.reverse(this.mediumTables);
                Collections.reverse(this.largeTables);
                Collections.reverse(this.sngTables);
                Collections.reverse(this.bingoTables);
                Collections.reverse(this.doubleUpTables);
                Collections.reverse(this.mttRecords);
                refreshAdapter();
        }

        // Writes the pending edits; for branches that changed nothing it writes nothing new.
        this.prefsEditor.commit();
    }

    /**
     * Reads launch extras and preferences, wires the list, tabs and buttons, restores the saved
     * tab for the saved mode, and creates the listener and service connector.
     */
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_lobby);
        // The chip count is passed to the adapter; readyToEnter is false when the launcher asks
        // for the get-chips dialog first.
        long l = getLaunchExtras().getLong("chips_count");
        this.readyToEnter = !getLaunchExtras().getBoolean("need_to_show_get_chips");
        if (isLargeNotTablet())
            getGetChipsButton().setTextEnabled(false);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = prefs.edit();
        // Restores order and full-table hiding; the strict flag copies hideFull, matching the
        // checkbox handler.
        this.descending = prefs.getBoolean("order_descending", false);
        this.hideFull = prefs.getBoolean("hide_full_tables", false);
        this.hideFullStrict = this.hideFull;
        this.showingTournaments = prefs.getBoolean("showing_tournaments", false);
        this.loadingView = ((LoadingView) findViewById(R.id.loading_view));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.tabs = tabLayout;
        final TableListAdapter adapter = new TableListAdapter(this, l);
        final ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        this.crossPromo.logEvent(AnalyticsEvent.table_selection_screen_shown.getValue());
        toggleIcon = ((ImageView) tabLayout.findViewById(R.id.tab_toggle));
        toggleIcon.setImageResource(showingTournaments ? R.drawable.ic_cash_games : R.drawable.ic_tournaments);

        // Tab clicks point the adapter straight at the chosen list and save the index under a
        // per-mode key, so each mode remembers its own last tab.
        tabLayout.setOnClickListener(new View.OnClickListener() {
            int selectedIndex;
            ArrayList pendingList;

            @Override
            public void onClick(View view) {
                String key = "lobby_index";
                String keyTournaments = "lobby_index_tournaments";
                switch (view.getId()) {
                    case R.id.tab_0:
                        this.pendingList = LobbyActivity.this.showingTournaments ? LobbyActivity.this.sngTables
                                : LobbyActivity.this.regularTables;
                        this.selectedIndex = 0;
                        break;
                    case R.id.tab_1:
                        this.pendingList = LobbyActivity.this.showingTournaments ? LobbyActivity.this.bingoTables
                                : LobbyActivity.this.smallTables;
                        this.selectedIndex = 1;
                        break;
                    case R.id.tab_2:
                        this.pendingList = LobbyActivity.this.showingTournaments ? LobbyActivity.this.doubleUpTables
                                : LobbyActivity.this.mediumTables;
                        this.selectedIndex = 2;
                        break;
                    case R.id.tab_3:
                        this.pendingList = LobbyActivity.this.showingTournaments ? LobbyActivity.this.mttRecords
                                : LobbyActivity.this.largeTables;
                        this.selectedIndex = 3;
                        break;
                    // Any view that is not one of the four tabs is treated as the mode toggle.
                    default:
                        // the toggle switches between cash games and tournaments
                        LobbyActivity lobbyActivity = LobbyActivity.this;
                        lobbyActivity.showingTournaments = !lobbyActivity.showingTournaments;
                        prefs.edit().putBoolean("showing_tournaments", LobbyActivity.this.showingTournaments)
                                .commit();
                        // Restores the last tab saved for the mode just entered, defaulting to 0.
                        LobbyActivity.this.updateTabs(prefs
                                .getInt(LobbyActivity.this.showingTournaments ? keyTournaments : key, 0));
                        return;
                }
                adapter.setTables(this.pendingList);
                // Scrolls back to the top so a new list is not shown at the old scroll offset.
                list.setSelectionAfterHeaderView();
                prefs.edit().putInt(LobbyActivity.this.showingTournaments ? keyTournaments : key,
                        this.selectedIndex).commit();
            }
        });
        // tabLayout and tabs refer to the same view; refreshAdapter reads the selected index from
        // it.
        this.tabLayout = this.tabs;
        this.listView = list;
        this.adapter = adapter;
        findViewById(R.id.btn_sort).setOnClickListener(this);
        findViewById(R.id.btn_sort_player).setOnClickListener(this);
        findViewById(R.id.label_player_table).setOnClickListener(this);
        this.fullTablesCheck = ((CheckBox) findViewById(R.id.checkbox_show_full_tables));
        // The checkbox shows the opposite of hideFull because it is labelled as showing full
        // tables.
        this.fullTablesCheck.setChecked(!this.hideFull);
        findViewById(R.id.btn_show_full_tables).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        updateTabs(
                prefs.getInt(this.showingTournaments ? "lobby_index_tournaments" : "lobby_index", 0));
        this.listener = new LobbyListener();
        this.connector = new ServiceConnector(this, this.listener);

        // On the first launch only, waits for the first layout pass, then records
        // "showcased_lobby" so this listener is not installed again.
        if (!prefs.getBoolean("showcased_lobby", false)) {
            final ViewTreeObserver observer = this.tabs.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private boolean done;

                @Override
                public void onGlobalLayout() {
                    // done guards against further layout callbacks if removing the listener fails.
                    if (this.done)
                        return;
                    if (observer.isAlive())
                        try {
                            observer.removeGlobalOnLayoutListener(this);
                        } catch (Exception localException) {
                        }
                    this.done = true;
                    prefs.edit().putBoolean("showcased_lobby", true).commit();
                }
            });
        }
    }

    /**
     * Dialog id 2 is the help dialog opened by the help button.
     */
    @Override
    protected Dialog onCreateDialog(int paramInt) {
        switch (paramInt) {
            case 2:
                return new InfoDialog(this);
        }
        return super.onCreateDialog(paramInt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.connector != null)
            this.connector.unbind();
        // Clearing the flag lets RefreshTask's loop return on its next check.
        this.serviceRunning = false;
    }

    /**
     * Enters the tapped row when allowed, showing the spinner and hiding the list until the next
     * resume; otherwise defers the tap behind the chips dialog.
     */
    @Override
    public void onItemClick(AdapterView parent, View paramView, int paramInt, long paramLong) {
        if (this.readyToEnter) {
            loadingView.show();
            this.listView.setVisibility(View.INVISIBLE);
            this.lastClickTime = System.currentTimeMillis();
            TableList.Table table = (TableList.Table) parent.getItemAtPosition(paramInt);
            Intent localIntent;
            // Kind 4 rows open the tournament info screen with the id and entry name; other kinds
            // open a table with its id, formatted name and seat count.
            if (table.getKind() == 4) {
                localIntent = new Intent(this, MttInfoActivity.class);
                localIntent.putExtra("mtt_id", (long) table.id);
                localIntent.putExtra("mtt_name", getRecordName(table.record));
            } else {
                localIntent = new Intent(this, TableActivity.class);
                localIntent.putExtra("id", table.id);
                localIntent.putExtra("table_name", TableNameFormatter
                        .formatName(this, table.name, table.buyin, table.getKind(), table.getStakes(),
                                table.isVip(), table.getState(), true));
                localIntent.putExtra("num_seats", table.seats);
            }
            startActivity(localIntent);
            return;
        }
        // remember the click so it can be replayed once the chips dialog is done
        this.clickedView = paramView;
        this.clickedPosition = paramInt;
        this.clickedParent = parent;
        this.itemId = paramLong;
        // A new dialog is created for each deferred tap; the dialog callbacks dismiss this
        // instance.
        this.chipsDialog = new ChipsBonusDialog(this, this);
        showDialogSafely(this.chipsDialog);
    }

    /**
     * Stops the poller while the lobby is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.serviceRunning = false;
    }

    /**
     * After more than 10000 ms since the last tap, or on first resume when lastClickTime is still
     * 0, the small, medium and large lists and the adapter are cleared; a quicker return just
     * hides the spinner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (System.currentTimeMillis() - this.lastClickTime > 10000L) {
            this.smallTables.clear();
            this.mediumTables.clear();
            this.largeTables.clear();
            this.adapter.clear();
            this.adapter.notifyDataSetChanged();
        } else {
            loadingView.hide();
        }
        // Re-registers the listener once the service has been bound; before binding, service is
        // null and this is skipped.
        if (this.service != null)
            this.service.addListener(this.listener);
        this.lastClickTime = System.currentTimeMillis();
        // Undoes the hiding done in onItemClick.
        this.listView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the purchase data to the service, then, if the chips dialog was open, closes it and
     * replays the stored tap after a 0.5 delay on the UI thread.
     */
    @Override
    public void onPurchaseCompleted(Purchase purchase) {
                        bindPurchase(purchase.getOriginalJson(), purchase.getSignature());
                        if (chipsDialog != null) {
                            chipsDialog.dismiss();
                            LobbyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DelayUtils.runAfter(0.5, new DelayUtils.Callback() {
                                        @Override
                                        public void onFinished() {
                                            LobbyActivity.this.readyToEnter = true;
                                            LobbyActivity.this.onItemClick(clickedParent, clickedView, clickedPosition, itemId);
                                        }
                                    });
                                }
                            });
                        }
    }

    /**
     * Receives service events for the lobby, keeps the service reference and dispatches incoming
     * messages by type.
     */
    final class LobbyListener extends BaseConnectionListener {
        public LobbyListener() {
            super(LobbyActivity.this);
        }

        /**
         * Marks the service as running before starting the poller, since the poller's loop exits
         * as soon as it sees the flag false.
         */
        @Override
        public void onConnected() {
            LobbyActivity.this.serviceRunning = true;
            // A new poller is started only when none is running, so repeated onConnected calls
            // never run two RefreshTasks at once.
            if ((LobbyActivity.this.refreshTask == null)
                    || (LobbyActivity.this.refreshTask.getStatus() != CancellableTask.Status.RUNNING)) {
                LobbyActivity.this.refreshTask = new RefreshTask();
                LobbyActivity.this.refreshTask.execute();
            }
        }

        @Override
        public void onMessage(Message2 message2) {
            super.onMessage(message2);
            switch (message2.getType()) {
                default:
                    return;
                case 46:
                    ByteIndexMessage index = (ByteIndexMessage) message2;
                    // Only index 7 (already at that table) sends a leave for that table (the sequence).
                    if (index.getIndex() == 7)
                        LobbyActivity.this.service.sendLeave(index.getSequence());
                    break;
                case 1:
                    LobbyActivity.this.handleError((StatusMessage) message2);
                    break;
                // Type 7 carries the chip threshold the adapter uses.
                case 7:
                    LobbyActivity.this.adapter.setChipThreshold(((ChatMessage2) message2).getChipThreshold());
                    break;
                case 29:
                    LobbyActivity.this.handleRecordMessage((SubtypeMessage) message2);
                    break;
                // Type 2 carries the full table list and triggers a refilter.
                case 2:
                    LobbyActivity.this.handleTableList((TableList) message2);
            }
        }

        /**
         * Stores the service so onResume, the poller and the message handlers can call it.
         */
        @Override
        public void onServiceBound(PokerService paramPokerService) {
            super.onServiceBound(paramPokerService);
            LobbyActivity.this.service = paramPokerService;
        }
    }

    // polls the server every five seconds while the lobby is active
    private class RefreshTask extends CancellableTask<Void> {
        @Override
        protected void onResult(Void paramVoid) {
        }

        /**
         * Loops until serviceRunning turns false, so it can outlive a pause by up to one sleep
         * interval.
         */
        @Override
        protected Void runInBackground(Object... paramArrayOfObject) {
            while (true) {
                if (!LobbyActivity.this.serviceRunning)
                    return null;
                // Skips the requests while the service is not yet bound, but keeps looping.
                if (LobbyActivity.this.service != null) {
                    LobbyActivity.this.service.sendRequest0();
                    LobbyActivity.this.service.sendMttList();
                }
                ThreadUtils.sleep(5000L);
            }

        }
    }
}
