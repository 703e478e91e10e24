/*
 * Shows the player's friends in four lists (online, offline, pending and requests), picked by
 * tabs, and lets the user view a friend's info, remove friends, accept or decline requests, or
 * open a friend's table. onCreate binds to the poker service through a ServiceConnector. When
 * connected, the listener asks for the friend list, and each list reply refills the four lists and
 * re-applies the selected tab. A handler polls for the list while the activity is resumed. Row
 * clicks and row buttons store selectedEntry, which the numbered dialogs read when they are
 * clicked and when they are prepared.
 */
package com.quataren.poker.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogFactory;
import app.dialog.UserInfoDialog;

import app.net.BaseConnectionListener;

import app.wire.Message2;

import com.quataren.poker.R;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.LoadingView;
import com.quataren.poker.widget.TabLayout;

import java.util.ArrayList;

import packet.ChatMessage2;
import packet.EntryListMessage;

import adapter.FriendListAdapter;

public class FriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These four lists are cleared and refilled in place on every list reply, so the tab listener
     * and the adapter keep working with the same list objects.
     */
    private final ArrayList pendingFriends = new ArrayList();
    private final ArrayList offlineFriends = new ArrayList();
    private final ArrayList onlineFriends = new ArrayList();
    private final ArrayList requestFriends = new ArrayList();

    private FriendListAdapter adapter;
    private TextView emptyText;
    // Refreshes the friend list every 15 seconds while the service is bound
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // If the service is not bound yet, nothing is posted again, so polling stops until the
            // next onResume posts a new message.
            if (pokerService != null) {
                loadingView.show();
                pokerService.sendFriendListRequest();
                sendEmptyMessageDelayed(0, 15000L);
            }
        }
    };
    private LoadingView loadingView;
    private ListView listView;
    private PokerService pokerService;
    private TextView requestsButton;
    private UserInfoDialog friendsController;
    private ServiceConnector serviceConnection;
    private FriendsServiceListener serviceListener;
    private EntryListMessage.Entry selectedEntry;
    private TabLayout tabs;

    /**
     * Needs pokerService to be bound already.
     */
    private void acceptRequest(EntryListMessage.Entry entry) {
        // An accepted request moves the entry to another list, so the whole list is fetched again.
        // A removal only drops the entry from the adapter and from its list.
        pokerService.sendFriendAccept(entry.id, entry.label);
        restartService();
    }

    /**
     * Used for removing a friend, cancelling a pending request and declining a request. The entry
     * is removed from all four lists because only one of them holds it, and the code does not
     * record which one.
     */
    private void removeFriend(EntryListMessage.Entry entry1) {
        pokerService.sendFriendDecline(entry1.id, entry1.label);
        adapter.remove(entry1);
        onlineFriends.remove(entry1);
        offlineFriends.remove(entry1);
        requestFriends.remove(entry1);
        pendingFriends.remove(entry1);
    }

    /**
     * onCreate makes the same large-display choice, so the title it sets there matches the one
     * built here.
     */
    private String getRequestsTabTitle() {
        if (isDisplayLarge())
            return getString(R.string.tab_friends_requests_notlong);
        else
            return getString(R.string.tab_friends_requests);
    }

    /**
     * The list is hidden while the table activity starts, and onResume makes it visible again. The
     * entry's value travels as the "id" extra.
     */
    private void openTable() {
        if (selectedEntry != null) {
            loadingView.show();
            listView.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(this, TableActivity.class);
            intent.putExtra("id", selectedEntry.getValue());
            startActivity(intent);
        }
    }

    /**
     * Sorts entries this way: root with a value goes to online, root without one goes to offline,
     * branch goes to pending, and anything else goes to requests. For example, entries
     * [root+value, root, leaf] leave one entry each in online, offline and requests.
     */
    private void updateFriends(EntryListMessage entryListMessage) {
        if (entryListMessage == null) {
            return;
        }
        onlineFriends.clear();
        offlineFriends.clear();
        requestFriends.clear();
        pendingFriends.clear();
        ArrayList arrayList = entryListMessage.getEntries();
        int i = arrayList.size();
        int j = 0;
        while (j < i) {
            EntryListMessage.Entry entry = (EntryListMessage.Entry) arrayList.get(j);
            if (entry.isRoot()) {
                if (entry.hasValue()) {
                    onlineFriends.add(entry);
                } else {
                    offlineFriends.add(entry);
                }
            } else if (entry.isBranch()) {
                pendingFriends.add(entry);
            } else {
                requestFriends.add(entry);
            }
            j++;

        }
        // Re-applies the currently selected tab so that the shown list and the empty-list text
        // reflect the refreshed data.
        tabs.onClick(tabs.getChildAt(tabs.getSelectedIndex()));
        // The requests tab gets a trailing "*" whenever at least one request is present.
        requestsButton.setText(getRequestsTabTitle() + (requestFriends.size() == 0 ? "" : "*"));
        loadingView.hide();
    }

    /**
     * When already bound, a new list request is enough. Otherwise a fresh listener and connector
     * are built, and their onConnected requests the list. loadingView is hidden again in
     * updateFriends.
     */
    private void restartService() {
        loadingView.show();
        if (serviceConnection != null && pokerService != null) {
            pokerService.sendFriendListRequest();
        } else {
            serviceListener = new FriendsServiceListener();
            serviceConnection = new ServiceConnector(this, serviceListener);
        }
    }

    /**
     * The dialog opens at once with the entry's search result. The profile reply (message type 7)
     * later fills it in through showProfileDelayed.
     */
    private void showFriendInfo(EntryListMessage.Entry entry) {
        getFriendsController().showSearchResult(entry);
        pokerService.sendProfileRequest(entry.id);
    }

    /**
     * Created on first use and reused afterwards, so the profile reply reaches the same dialog
     * that showFriendInfo opened.
     */
    public UserInfoDialog getFriendsController() {
        if (friendsController == null) {
            friendsController = new UserInfoDialog(this, null);
        }
        return friendsController;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_friends);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setClickable(false);
        TabLayout tab = (TabLayout) findViewById(R.id.tabs);
        tab.setSelectedIndex(1);
        tabs = tab;
        emptyText = (TextView) findViewById(R.id.txt_empty);
        requestsButton = (TextView) tab.findViewById(R.id.btn_requests);
        if (isDisplayLarge()) {
            String requestText = getString(R.string.tab_friends_requests_notlong);
            requestsButton.setText(requestText);
            // If the short title spans more than one line, the text shrinks to 80%. getTextSize
            // returns pixels and unit 0 is pixels, so 20px becomes 16px.
            if (requestText.split("\n").length > 1) {
                TextView requestButton = requestsButton;
                requestButton.setTextSize(0, requestButton.getTextSize() * 0.8F);
            }

        }

        // Each row button carries its entry as its view tag. Remove stores the entry and opens
        // dialog 2.
        final FriendListAdapter friendsAdapter = new FriendListAdapter(this, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EntryListMessage.Entry entry = (EntryListMessage.Entry) view.getTag();
                switch (view.getId()) {
                    default:
                        break;
                    case R.id.btn_info:
                        showFriendInfo(entry);
                        break;
                    case R.id.btn_remove:
                        selectedEntry = entry;
                        showDialogSafely(2);
                        break;
                }
            }


        });
        adapter = friendsAdapter;
        final ListView list = (ListView) findViewById(R.id.list);
        listView = list;
        list.setAdapter(friendsAdapter);
        list.setOnItemClickListener(this);
        tab.setOnClickListener(new View.OnClickListener() {
            // These fields keep the last chosen list and message. Any tab id other than online,
            // offline or requests falls back to pending.
            int emptyMessageRes;
            ArrayList targetList;

            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    default:
                        targetList = pendingFriends;
                        emptyMessageRes = R.string.friends_empty_pending;
                        break;
                    case R.id.btn_online:
                        targetList = onlineFriends;
                        emptyMessageRes = R.string.friends_empty_online;
                        break;
                    case R.id.btn_offline:
                        targetList = offlineFriends;
                        emptyMessageRes = R.string.friends_empty_offline;
                        break;
                    case R.id.btn_requests:
                        targetList = requestFriends;
                        emptyMessageRes = R.string.friends_empty_requests;
                        break;
                }

                friendsAdapter.setFriends(targetList);
                // Scrolls back to the top so a new tab does not open partway down the list.
                list.setSelectionAfterHeaderView();
                if (targetList.isEmpty())
                    emptyText.setText(emptyMessageRes);
                else
                    emptyText.setText("");
            }
        });
        findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(FriendsActivity.this, ReferralActivity.class));
            }
        });

        // pokerService stays null until onServiceBound runs, so code that checks it treats the
        // activity as unbound until then.
        serviceListener = new FriendsServiceListener();
        serviceConnection = new ServiceConnector(this, serviceListener);
    }

    /**
     * Dialog ids: 2 removes a friend, 3 accepts or declines a request, 4 cancels a pending
     * request, and 5 reports that there is no table. The click listeners read the selectedEntry
     * field when they are clicked rather than when they are created, so a reused dialog acts on
     * the current entry.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        // With no entry selected, or an entry id of zero or less, the default handling is used
        // instead.
        if (selectedEntry == null || selectedEntry.id <= 0)
            return super.onCreateDialog(i);
        switch (i) {
            default:
                return super.onCreateDialog(i);
            case 4:
                return DialogFactory.createYesNoDialog(this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeFriend(selectedEntry);
                    }
                }, R.string.dialog_message_cancel_friend_request);
            case 5:
                return DialogFactory.createNotATableDialog(this);
            case 3:
                return DialogFactory.createAcceptFriendDialog(this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // The positive button accepts and the negative button declines. Any other
                        // button does nothing.
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                acceptRequest(selectedEntry);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                removeFriend(selectedEntry);
                            }
                            break;
                        }
                    }
                });
            case 2:
                return DialogFactory.createYesNoDialog(this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeFriend(selectedEntry);
                    }
                }, R.string.dialog_message_remove_friend);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and releases the service binding.
        handler.removeMessages(0);
        if (serviceConnection != null) {
            serviceConnection.unbind();
        }
    }

    /**
     * Checks run in this order: an entry with a payload opens its table, a branch asks to cancel
     * the pending request, a leaf asks to accept or decline, and anything else shows the no-table
     * dialog.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        selectedEntry = (EntryListMessage.Entry) adapterView.getItemAtPosition(i);
        if (selectedEntry.hasPayload()) {
            openTable();
        } else if (selectedEntry.isBranch()) {
            showDialogSafely(4);
        } else if (selectedEntry.isLeaf()) {
            showDialogSafely(3);
        } else {
            showDialogSafely(5);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling runs only while the activity is in the foreground.
        handler.removeMessages(0);
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        // Runs on every showing, so a reused dialog gets the newly selected entry's label as its
        // title.
        if (dialog != null && selectedEntry != null)
            dialog.setTitle(selectedEntry.label);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.setVisibility(View.VISIBLE);
        // On the first resume the service may not be bound yet, so the listener is only added here
        // when pokerService is already set.
        if (pokerService != null) {
            pokerService.addListener(serviceListener);
        }
        // The first poll comes 15 seconds after resuming, and the handler then keeps re-posting
        // itself.
        handler.sendEmptyMessageDelayed(0, 15000L);
    }

    /**
     * Passes service callbacks on to the activity: binding stores the service, connecting requests
     * the list, and incoming messages are dispatched by type.
     */
    private final class FriendsServiceListener extends BaseConnectionListener {

        public FriendsServiceListener() {
            super(FriendsActivity.this);
        }

        @Override
        public void onConnected() {
            pokerService.sendFriendListRequest();
        }

        @Override
        public void onMessage(Message2 message) {
            // The base class handles the message first. Type 7 is a profile for the info dialog,
            // type 18 is the friend list, and other types are ignored here.
            super.onMessage(message);
            switch (message.getType()) {
                case 7:
                    getFriendsController().showProfileDelayed((ChatMessage2) message, false);
                    break;

                case 18:
                    updateFriends((EntryListMessage) message);
                    break;
            }

        }

        @Override
        public void onServiceBound(PokerService pokerService) {
            super.onServiceBound(pokerService);
            // Assigns the activity's field, not the parameter, so that the handler, restartService
            // and the click handlers can reach the service.
            FriendsActivity.this.pokerService = pokerService;
        }
    }
}
