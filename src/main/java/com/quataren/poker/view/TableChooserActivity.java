/*
 * Lists the lobby's poker tables in four expandable stake groups and keeps them refreshed from the
 * poker service. Once the service listener reports a connection, a background task asks the
 * service for tables every five seconds while mRunFetcher is set. Each search result reaches
 * onSearchResult, and insertData then filters, buckets and sorts the tables into lists that
 * TableAdapter holds by reference, so refilling or reordering them in place and calling
 * notifyDataSetChanged is what updates the screen. mExpand holds the expand state of each display
 * position and is mirrored whenever the group order is reversed. Pausing or destroying the
 * activity clears mRunFetcher, which ends the polling loop.
 */
package com.quataren.poker.view;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.quataren.poker.R;
import com.quataren.poker.model.TableInfoComparator;
import com.quataren.poker.net.Message;
import com.quataren.poker.net.messages.TableSearchResultMessage;
import com.quataren.poker.net.messages.TableSearchResultMessage.TableInfo;
import com.quataren.poker.net.messages.UserInfoMessage;
import com.quataren.poker.net.messages.game.GameErrorMessage;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.PokerServiceConnection;
import com.quataren.poker.util.TableMetaHelper;
import com.quataren.poker.view.adapter.TableAdapter;
import com.quataren.poker.view.table.TableActivity;

import java.util.ArrayList;
import java.util.Collections;

public class TableChooserActivity extends ExpandableListActivity implements ExpandableListView.OnChildClickListener {
    private static final String TAG = "TableChooserActivity";

    private final ArrayList<String> mGroups = new ArrayList<>(4);
    
    private final ArrayList<TableSearchResultMessage.TableInfo> mTinyTables = new ArrayList<>();
    private final ArrayList<TableSearchResultMessage.TableInfo> mSmallTables = new ArrayList<>();
    private final ArrayList<TableSearchResultMessage.TableInfo> mMediumTables = new ArrayList<>();
    private final ArrayList<TableSearchResultMessage.TableInfo> mBigTables = new ArrayList<>();

    /**
     * Expand state by display position, not by stake level: index 0 is whichever group is
     * currently on top, so it must be swapped whenever mGroups and mTableInfos are reversed.
     */
    private final boolean[] mExpand = new boolean[4];
    /**
     * The four bucket lists in display order; index i always pairs with label i in mGroups because
     * both are reversed together, and the adapter reads this same list.
     */
    private ArrayList<ArrayList<TableSearchResultMessage.TableInfo>> mTableInfos;
    private MyPokerServiceListener mListener;
    private TableAdapter mTableAdapter;
    private PokerService mPokerService;
    private PokerServiceConnection mPokerServiceConnection;
    private TableInfoFetcher mTableInfoFetcher;
    private View mLoadingLayout;
    /**
     * Volatile because the fetcher's background thread reads it while lifecycle callbacks on the
     * main thread write it.
     */
    private volatile boolean mRunFetcher;
    private boolean mHideStartedTournaments;
    /**
     * Time of the last resume or table click; onResume compares it with the clock to decide
     * whether the shown lists are stale.
     */
    private long mLastShown;
    private boolean mOrderDescending;
    private boolean mHideFullTables;
    /**
     * Raw array from the latest search, kept so the hide toggles can rebuild the buckets without a
     * new request; null until the first result arrives.
     */
    private TableInfo[] mLastResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first, so the onResume that follows creation sees less than 10 s elapsed and takes
        // the branch that hides the loading layout.
        mLastShown = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.table_chooser_activity);
        mLoadingLayout = findViewById(R.id.loading_layout);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mOrderDescending = prefs.getBoolean("order_descending", false);
        mHideFullTables = prefs.getBoolean("hide_full_tables", false);
        mHideStartedTournaments = prefs.getBoolean("hide_started_tournaments", false);
        mExpand[0] = prefs.getBoolean("expand_tiny", true);
        mExpand[1] = prefs.getBoolean("expand_small", true);
        mExpand[2] = prefs.getBoolean("expand_medium", false);
        mExpand[3] = prefs.getBoolean("expand_big", false);

        mTableInfos = new ArrayList<ArrayList<TableInfo>>();
        mTableInfos.add(mTinyTables);
        mTableInfos.add(mSmallTables);
        mTableInfos.add(mMediumTables);
        mTableInfos.add(mBigTables);
        // Labels end with a space because TableAdapter appends "tables", giving for example "Tiny
        // tables".
        mGroups.add("Tiny ");
        mGroups.add("Small ");
        mGroups.add("Medium ");
        mGroups.add("Big ");
        
        // Mirroring the expand flags with the lists keeps each saved preference on its own stake
        // level: expand_tiny moves from index 0 to index 3, where the Tiny list now sits.
        if (mOrderDescending) {
            Collections.reverse(mTableInfos);
            Collections.reverse(mGroups);
            boolean tmp = mExpand[0];
            mExpand[0] = mExpand[3];
            mExpand[3] = tmp;
            tmp = mExpand[1];
            mExpand[1] = mExpand[2];
            mExpand[2] = tmp;
        }
        // The starting intent must carry extras with a "chips" value; the adapter compares each
        // table's minimum buy-in with it.
        mTableAdapter = new TableAdapter(getApplicationContext(), mGroups, mTableInfos, getIntent().getExtras().getLong("chips"));
        setListAdapter(mTableAdapter);
        // Runs after setListAdapter because the list view can only expand groups that its adapter
        // reports.
        autoExpand();

        mListener = new MyPokerServiceListener();
        mPokerServiceConnection = new PokerServiceConnection(this, mListener);

        final Window dit = getWindow();
        dit.setFormat(PixelFormat.RGBA_8888);
        dit.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPokerServiceConnection != null) {
            mPokerServiceConnection.disconnectFromService();
        }
        mRunFetcher = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRunFetcher = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a longer absence, drop the stale table lists
        if (System.currentTimeMillis() - mLastShown > 10000) {
            mTinyTables.clear();
            mSmallTables.clear();
            mMediumTables.clear();
            mBigTables.clear();
            mTableAdapter.notifyDataSetChanged();
        }
        else {
            mLoadingLayout.setVisibility(View.GONE);
        }
        // mPokerService stays null until the listener's onServiceInit, so a resume before the
        // service is bound skips this call.
        if (mPokerService != null) {
            mPokerService.connectAndLogin(mListener);
        }
        mLastShown = System.currentTimeMillis();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Resetting mLastShown means that coming back from the table within 10 s keeps the current
        // lists.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLastShown = System.currentTimeMillis();
        // groupPosition is a display position, which matches mTableInfos because the group labels
        // and the bucket lists are reversed together.
        TableInfo table = mTableInfos.get(groupPosition).get(childPosition);
        Intent intent = new Intent(this, TableActivity.class);
        intent.putExtra("id", table.id);
        startActivity(intent);
        return true;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        super.onGroupExpand(groupPosition);
        // Recording user expansions lets autoExpand restore them after the group order is flipped.
        mExpand[groupPosition] = true;
    }
    @Override
    public void onGroupCollapse(int groupPosition) {
        super.onGroupCollapse(groupPosition);
        mExpand[groupPosition] = false;
    }
    
    private void onSearchResult(TableSearchResultMessage message) {
        mLastResult = message.getTables();
        insertData(mLastResult);
        mLoadingLayout.setVisibility(View.GONE);
    }
    
    /**
     * A null array, for example when a filter is toggled before any search result has arrived,
     * leaves the current lists untouched.
     */
    private void insertData(TableInfo[] tables) {
        if (tables != null) {
            mTinyTables.clear();
            mSmallTables.clear();
            mMediumTables.clear();
            mBigTables.clear();
            final boolean hideFull = mHideFullTables;
            final boolean hideStartedTours = mHideStartedTournaments;
            for (int i = 0; i < tables.length; i++) {
                TableInfo info = tables[i];
                // Example with only the started-tournaments filter on: a table with non-zero
                // format at 6/6 is skipped even when it has not started, while a format-0 table at
                // 6/6 is kept.
                if ((hideFull && info.players == info.seats) ||
                        (hideStartedTours && info.format != 0
                                && (info.tournamentStarted || info.players == info.seats))) {
                    continue;
                }
                // Each table goes into the first matching level, so one that is neither tiny,
                // small nor medium lands in the big list.
                if (TableMetaHelper.isTiny(info)) {
                    mTinyTables.add(info);
                }
                else if (TableMetaHelper.isSmall(info)) {
                    mSmallTables.add(info);
                }
                else if (TableMetaHelper.isMedium(info)) {
                    mMediumTables.add(info);
                }
                else {
                    mBigTables.add(info);
                }
            }
            // The comparator takes the same direction flag as the group order, so the rows inside
            // each group follow the order of the groups.
            final TableInfoComparator comparator = new TableInfoComparator(mOrderDescending);
            Collections.sort(mTinyTables, comparator);
            Collections.sort(mSmallTables, comparator);
            Collections.sort(mMediumTables, comparator);
            Collections.sort(mBigTables, comparator);
            mTableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.table_chooser, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Titles name the action a tap would take, which is the opposite of the current setting.
        menu.findItem(R.id.menu_hide_full_tables).setTitle((mHideFullTables)? "Show full tables" : "Hide full tables");
        menu.findItem(R.id.menu_order).setTitle((mOrderDescending)? "Order ascending" : "Order descending");
        menu.findItem(R.id.menu_order).setIcon((mOrderDescending)? R.drawable.ic_menu_order_asc : R.drawable.ic_menu_order_desc);
        menu.findItem(R.id.menu_hide_started_tournaments).setTitle((mHideStartedTournaments)? "Show started SNGs" : "Hide started SNGs");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_hide_full_tables:
            mHideFullTables = !mHideFullTables;
            insertData(mLastResult);
            break;
        case R.id.menu_hide_started_tournaments:
            mHideStartedTournaments = !mHideStartedTournaments;
            insertData(mLastResult);
            break;
        default:
            // Any item other than the two filters toggles the order; the lists are reversed in
            // place instead of being sorted again, and mExpand is mirrored exactly as in onCreate.
            mOrderDescending = !mOrderDescending;
            Collections.reverse(mGroups);
            Collections.reverse(mTableInfos);
            Collections.reverse(mTinyTables);
            Collections.reverse(mSmallTables);
            Collections.reverse(mMediumTables);
            Collections.reverse(mBigTables);
            boolean tmp = mExpand[0];
            mExpand[0] = mExpand[3];
            mExpand[3] = tmp;
            tmp = mExpand[1];
            mExpand[1] = mExpand[2];
            mExpand[2] = tmp;
            autoExpand();
            mTableAdapter.notifyDataSetChanged();
            break;
        }
        // Scrolls the list back to the first group after any menu action.
        setSelectedGroup(0);
        return true;
    }

    /**
     * Applies mExpand to the list view position by position, collapsing as well as expanding so a
     * flipped order shows the right groups open.
     */
    private void autoExpand() {
        ExpandableListView view = getExpandableListView();
        for (int i = 0; i < mExpand.length; i++) {
            if (mExpand[i]) {
                view.expandGroup(i);
            }
            else {
                view.collapseGroup(i);
            }
        }
    }

    final class MyPokerServiceListener extends PokerServiceBaseListener {
        public MyPokerServiceListener() {
            super(TableChooserActivity.this);
        }

        @Override
        public void onServiceInit(PokerService pokerService) {
            super.onServiceInit(pokerService);
            mPokerService = pokerService;
        }

        @Override
        public void onConnected() {
            super.onConnected();
            // The flag is set before the check so a loop that is still running keeps polling, and
            // a new task starts only when none is running, which prevents two polling loops.
            mRunFetcher = true;
            if (mTableInfoFetcher == null
                    || mTableInfoFetcher.getStatus() != AsyncTask.Status.RUNNING) {
                mTableInfoFetcher = new TableInfoFetcher();
                mTableInfoFetcher.execute();
            }
        }

        @Override
        public void onMessage(Message message) {
            super.onMessage(message);
            switch (message.getType()) {
            case 2:
                // Type codes are matched against the message classes they are cast to, so a wrong
                // code here would cause a ClassCastException.
                onSearchResult((TableSearchResultMessage) message);
                break;
            case 7:
                // setChips does not refresh the list; buy-in colors change at the next row redraw.
                mTableAdapter.setChips(((UserInfoMessage) message).getChips());
                break;
            case 46:
                GameErrorMessage gameError = (GameErrorMessage) message;
                // For this one error type the activity sends a leave request for the table the
                // error names.
                if (gameError.getErrorType() == 7) {
                    mPokerService.sendLeave(gameError.getTableId());
                }
                break;
            default:
                ;
            }
        }
    }

    private class TableInfoFetcher extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(Object... params) {
            // The flag is checked once per pass, so clearing it stops the loop within one 5 s
            // sleep; an interrupt is only logged and the loop keeps going.
            while (mRunFetcher) {
                if (mPokerService != null) {
                    // Only sends the request; the results come back asynchronously through the
                    // listener's onMessage.
                    mPokerService.findTables();
                }
                try {
                    Thread.sleep(5000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
