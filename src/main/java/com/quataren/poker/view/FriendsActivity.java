/*
 * Shows the player's friends in four expandable groups (incoming requests, online, offline, own
 * pending requests) and lets the user act on each entry. The list is filled from a friend-list
 * message delivered through the inner service listener, which sorts friends into the four group
 * lists the adapter already holds. Row taps and context-menu picks both record the chosen friend
 * in mLastClickedFriend before opening a dialog, joining a table or asking for user info, and the
 * dialog handlers read that field when clicked. Removals edit the lists locally, while accepting a
 * request reloads the whole list from the service.
 */
package com.quataren.poker.view;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.quataren.poker.R;
import com.quataren.poker.net.Message;
import com.quataren.poker.net.messages.FriendListMessage;
import com.quataren.poker.net.messages.FriendListMessage.Friend;
import com.quataren.poker.net.messages.UserInfoMessage;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.PokerServiceConnection;
import com.quataren.poker.view.adapter.FriendsListAdapter;
import com.quataren.poker.view.dialog.DialogFactory;
import com.quataren.poker.view.table.TableActivity;
import com.quataren.poker.view.table.UserInfoView;

import java.util.ArrayList;
import java.util.List;

/** Friends list. */
public class FriendsActivity extends ExpandableListActivity implements ExpandableListView.OnChildClickListener {
    private static final String TAG                  = "FriendsActivity";
    private static final int    DIALOG_REMOVE        = 0;
    private static final int    DIALOG_ACCEPT        = 1;
    private static final int    DIALOG_CANCEL        = 3;
    private static final int    DIALOG_NOTHING       = 4;
    private static final int    MENU_REMOVE          = 0;
    private static final int    MENU_JOIN_TABLE      = 1;
    private static final int    MENU_ACCEPT          = 2;
    private static final int    MENU_INFO            = 3;
    private static final int    MENU_CANCEL          = 4; 

    private PokerService mPokerService;
    private PokerServiceConnection mPokerServiceConnection;

    private FriendsListAdapter mAdapter;
    /**
     * Group titles, kept parallel to mFriends: index 0 titles mFriendRequests, 1 online, 2 offline
     * and 3 the user's own pending requests.
     */
    private final ArrayList<String> mGroups = new ArrayList<String>(4);
    private final ArrayList<Friend> mAcceptedOnlineFriends = new ArrayList<Friend>();
    private final ArrayList<Friend> mAcceptedOfflineFriends = new ArrayList<Friend>();
    private final ArrayList<Friend> mRequestedFriends = new ArrayList<Friend>();
    private final ArrayList<Friend> mFriendRequests = new ArrayList<Friend>();
    /**
     * Outer list indexed by group position; its inner lists are the four final lists above, so
     * refilling them in place updates what the adapter shows.
     */
    private ArrayList<ArrayList<Friend>> mFriends;
    
    /** This will be set before showing dialogs. */
    private Friend mLastClickedFriend;

    /** Contains information about a clicked friend. */
    private UserInfoView mPlayerInfoView;
    /**
     * Loading indicator shown in place of the list while a friend list is awaited; onFriendsResult
     * hides it again.
     */
    private View mLoadingLayout;
    /**
     * Listener handed to the current service connection; replaced together with the connection in
     * refresh.
     */
    private MyPokerServiceListener mListener;

    @Override public void onCreate(final Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.friends_activity);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mPlayerInfoView = (UserInfoView)findViewById(R.id.user_info);
        mPlayerInfoView.init(null, null);
        mGroups.add("Requests");
        mGroups.add("Online");
        mGroups.add("Offline");
        mGroups.add("My requests");
        mFriends = new ArrayList<ArrayList<Friend>>();
        mFriends.add(mFriendRequests);
        mFriends.add(mAcceptedOnlineFriends);
        mFriends.add(mAcceptedOfflineFriends);
        mFriends.add(mRequestedFriends);
        // The launching intent must carry an extras bundle, since getExtras is dereferenced
        // directly to read the chip count for the adapter.
        mAdapter = new FriendsListAdapter(getApplicationContext(), mGroups, mFriends, getIntent().getExtras().getInt("chips"));
        setListAdapter(mAdapter);
        ExpandableListView elv = getExpandableListView();
        // Opens the Requests (0) and Online (1) groups by default; Offline and My requests stay
        // collapsed.
        elv.expandGroup(0);
        elv.expandGroup(1);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // Context menus appear only for child rows; onCreateContextMenu ignores group headers.
        registerForContextMenu(getExpandableListView());
        mListener = new MyPokerServiceListener();
        mPokerServiceConnection = new PokerServiceConnection(this, mListener);     
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Hides the list on every resume so stale entries are not shown until a new friend list
        // arrives.
        mLoadingLayout.setVisibility(View.VISIBLE);
        getExpandableListView().setVisibility(View.INVISIBLE);
        // Null until the listener's onServiceInit runs, so the first resume requests nothing here
        // and the listener's onConnected does so once it is called.
        if (mPokerService != null) {
            mPokerService.connectAndLogin(mListener);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (mPokerServiceConnection != null) {
            mPokerServiceConnection.disconnectFromService();
        }
    }

    /**
     * Reloads the friend list: with a bound service it just asks for the list again, otherwise it
     * drops any old connection and binds anew with a fresh listener, which requests the list from
     * onConnected.
     */
    private void refresh() {
        Log.d(TAG, "refresh()");
        mLoadingLayout.setVisibility(View.VISIBLE);
        getExpandableListView().setVisibility(View.INVISIBLE);
        if (mPokerServiceConnection != null && mPokerService != null) {
            mPokerService.requestFriendsList();
        } else {
            if (mPokerServiceConnection != null) {
                mPokerServiceConnection.disconnectFromService();
            }
            mListener = new MyPokerServiceListener();
            mPokerServiceConnection = new PokerServiceConnection(this, mListener);
        }
    }

    public boolean onChildClick(final ExpandableListView parent,
            final View v, final int groupPosition, final int childPosition,
            final long id) {
        // Group and child positions index mFriends directly, which relies on mFriends matching
        // mGroups and the adapter's order.
        Friend friend = mFriends.get(groupPosition).get(childPosition);
        mLastClickedFriend = friend;
        // Table membership is checked first, so a friend sitting at a table is joined even if some
        // request flag is also set; only then are outgoing and incoming requests told apart.
        if (friend.isAtTable()) {
            joinFriend();
        } else if (friend.isRequestFromMe()) {
            showDialog(DIALOG_CANCEL);
        } else if (friend.isRequestFromOther()) {
            showDialog(DIALOG_ACCEPT);
        } else {
            showDialog(DIALOG_NOTHING);
        }
        return true;
    }
    
    /**
     * Activity-managed dialogs are built once per id and reused, so every listener reads
     * mLastClickedFriend at click time instead of capturing a friend, and the title is set in
     * onPrepareDialog.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_REMOVE:
                dialog = DialogFactory.createRemoveFriendDialog(this, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            mPokerService.sendFriendDecline(
                                    mLastClickedFriend.userId,
                                    mLastClickedFriend.username);
                            removeFriend(mLastClickedFriend);
                        }
                    },
                    "Remove as friend?"
                );
                break;
            case DIALOG_ACCEPT:
                dialog = DialogFactory.createAcceptFriendDialog(this, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The negative button sends acceptance and reloads the list so the
                            // friend moves into an accepted group; the positive button sends a
                            // decline and drops the entry locally without a reload.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    mPokerService.sendFriendAccept(
                                            mLastClickedFriend.userId,
                                            mLastClickedFriend.username);
                                    refresh();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    mPokerService.sendFriendDecline(
                                            mLastClickedFriend.userId,
                                            mLastClickedFriend.username);
                                    removeFriend(mLastClickedFriend);
                                    break;
                            }
                        }
                    }
                );
                break;
            case DIALOG_CANCEL:
                dialog = DialogFactory.createRemoveFriendDialog(this, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            mPokerService.sendFriendDecline(mLastClickedFriend.userId, mLastClickedFriend.username);
                            removeFriend(mLastClickedFriend);
                        }
                    },
                    "Cancel friend request?"
                );
                break;
            case DIALOG_NOTHING:
                dialog = DialogFactory.createNotAtTableDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    /**
     * Runs before each showing of a cached dialog, giving it the current friend's name as title.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (dialog != null && mLastClickedFriend != null) {
            dialog.setTitle(mLastClickedFriend.username);
        }
    }

    @Override public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info comes from the ExpandableListView registered in onCreate, so the cast
        // holds for menus opened on it.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
        long packedPos = info.packedPosition;
        if (ExpandableListView.getPackedPositionType(packedPos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
            int childPos = ExpandableListView.getPackedPositionChild(packedPos);
            Friend f = mFriends.get(groupPos).get(childPos);
            menu.setHeaderTitle(f.username);
            menu.add(0, MENU_INFO, 0, "Show info");
            // Options follow the friend's state: accepted friends can be removed and, if at a
            // table, joined; pending entries get cancel or accept depending on who sent the
            // request; every child row gets Show info.
            if (f.isAccepted()) {
                if (f.isAtTable()) {
                    menu.add(0, MENU_JOIN_TABLE, 0, "Join table");
                }
                menu.add(0, MENU_REMOVE, 0, "Remove");
            } else {
                if (f.isRequestFromMe()) {
                    menu.add(0, MENU_CANCEL, 0, "Cancel request");
                } else if (f.isRequestFromOther()) {
                    menu.add(0, MENU_ACCEPT, 0, "Accept");
                }
            }
        }
    }

    @Override public boolean onContextItemSelected(final MenuItem menuItem) {
        ExpandableListView.ExpandableListContextMenuInfo info =
            (ExpandableListView.ExpandableListContextMenuInfo)menuItem.getMenuInfo();
        long packedPos = info.packedPosition;
        if (ExpandableListView.getPackedPositionType(packedPos) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return super.onContextItemSelected(menuItem);
        }
        int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
        int childPos = ExpandableListView.getPackedPositionChild(packedPos);
        // The friend is looked up again from the packed position stored with the menu item,
        // because mLastClickedFriend may still hold an earlier choice.
        Friend f = mFriends.get(groupPos).get(childPos);
        mLastClickedFriend = f;
        switch (menuItem.getItemId()) {
        case MENU_ACCEPT:
            showDialog(DIALOG_ACCEPT);
            return true;
        case MENU_CANCEL:
            showDialog(DIALOG_CANCEL);
            return true;
        case MENU_REMOVE:
            showDialog(DIALOG_REMOVE);
            return true;
        case MENU_JOIN_TABLE:
            joinFriend();
            return true;
        case MENU_INFO:
            showUserInfo();
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }
    
    /**
     * Fills the info view from the local friend data first, then asks the server for details; the
     * type-7 reply in the listener completes the view.
     */
    private void showUserInfo() {
        mPlayerInfoView.prepare(mLastClickedFriend);
        mPokerService.requestUserInfo(mLastClickedFriend.userId);
    }

    private void joinFriend() {
        Friend f = mLastClickedFriend;
        if (f != null) {
            Intent i = new Intent(this, TableActivity.class);
            i.putExtra("id", f.tableId);
            startActivity(i);
        }
    }

    /**
     * The friend's group is not tracked, so it is removed from all four lists; List.remove drops
     * at most one matching entry per list.
     */
    private void removeFriend(Friend f) {
        for (List<Friend> list : mFriends) {
            list.remove(f);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.friends, menu);
        return true;
    }
    
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // Any other menu item is still reported as handled, because true is returned for all.
        case R.id.menu_friends_refresh:
            refresh();
            break;
        }
        return true;
    }
    
    /**
     * Rebuilds the four groups from a friend-list message; a null message leaves the lists and the
     * loading indicator unchanged.
     */
    private void onFriendsResult(FriendListMessage m) {
        if (m == null) {
            return;
        }
        // Lists are cleared in place instead of replaced so the adapter and mFriends keep pointing
        // at the same objects.
        mAcceptedOnlineFriends.clear();
        mAcceptedOfflineFriends.clear();
        mRequestedFriends.clear();
        mFriendRequests.clear();
        ArrayList<Friend> friends = m.getFriends();
        for (Friend f : friends) {
            if (f.isAccepted()) {
                if (f.isOnline()) {
                    mAcceptedOnlineFriends.add(f);
                } else {
                    mAcceptedOfflineFriends.add(f);
                }
            } else {
                // Any non-accepted entry not sent by the user counts as an incoming request; e.g.
                // three friends (accepted online, accepted offline, pending from another player)
                // land in groups 1, 2 and 0.
                if (f.isRequestFromMe()) {
                    mRequestedFriends.add(f);
                } else {
                    mFriendRequests.add(f);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        mLoadingLayout.setVisibility(View.GONE);
        getExpandableListView().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back first closes an open user-info view, and only a second press reaches the activity's
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPlayerInfoView.getVisibility() == View.VISIBLE) {
            mPlayerInfoView.setVisibility(View.GONE);
           consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
    
    /**
     * Bridges service callbacks to the activity: stores the service, requests the friend list on
     * connect and routes the friend-list and user-info replies.
     */
    final class MyPokerServiceListener extends PokerServiceBaseListener {
        public MyPokerServiceListener() {
            super(FriendsActivity.this);
        }
        
        @Override
        public void onServiceInit(PokerService pokerService) {
            super.onServiceInit(pokerService);
            // Later calls such as refresh, onResume and the dialog handlers depend on this
            // assignment.
            mPokerService = pokerService;
        }
        
        @Override
        public void onConnected() {
            super.onConnected();
            mPokerService.requestFriendsList();
        }
        
        @Override
        public void onMessage(Message m) {
            super.onMessage(m);
            switch (m.getType()) {
            case 18: // friend list
                onFriendsResult((FriendListMessage)m);
                break;
            case 7: // user info reply
                mPlayerInfoView.show((UserInfoMessage)m, false);
                break;
            }
        }
    }
}
