/*
 * Loads the leaderboard from the poker service and shows it as a plain list. The inner listener
 * stores the service when it is initialised, requests the leaderboard on connect and passes the
 * leaderboard reply to onResult, which replaces the adapter's rows and hides the loading
 * indicator. The service connection is made in onCreate and released in onDestroy.
 */
package com.quataren.poker.view;

import android.app.ListActivity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.quataren.poker.R;
import com.quataren.poker.net.Message;
import com.quataren.poker.net.messages.LeaderboardMessage;
import com.quataren.poker.net.messages.LeaderboardMessage.PlayerInfo;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.PokerServiceConnection;
import com.quataren.poker.view.adapter.LeaderboardAdapter;

import java.util.ArrayList;

/** See ladder. */
public class LeaderboardActivity extends ListActivity {
    private static final String TAG = "LeaderboardActivity";

    /**
     * Backing list given to the adapter; rows are changed only through the adapter.
     */
    private ArrayList<PlayerInfo> mUserInfos;

    private LeaderboardAdapter mAdapter;

    private PokerService mPokerService;
    private PokerServiceConnection mPokerServiceConnection;
    private View mLoadingLayout;

    @Override public void onCreate(final Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.leaderboard_activity);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mUserInfos = new ArrayList<PlayerInfo>();
        mAdapter = new LeaderboardAdapter(this, mUserInfos);
        setListAdapter(mAdapter);
        // Binding starts here; the leaderboard is requested from the listener's onConnected once
        // that runs.
        mPokerServiceConnection = new PokerServiceConnection(this, new MyPokerServiceListener());
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPokerServiceConnection != null) {
            mPokerServiceConnection.disconnectFromService();
        }
    }

    @Override
    public void onListItemClick(final ListView parent, final View v, final int position,
                                final long id) {
    }

    /**
     * Replaces all rows with the players in message order; the loading indicator is hidden even
     * when the array is empty, leaving an empty list.
     */
    private void onResult(LeaderboardMessage m) {
        mAdapter.clear();
        PlayerInfo[] infos = m.getPlayers();
        for (int i = 0; i < infos.length; i++) {
            mAdapter.add(infos[i]);
        }
        mLoadingLayout.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }
    
    final class MyPokerServiceListener extends PokerServiceBaseListener {
        public MyPokerServiceListener() {
            super(LeaderboardActivity.this);
        }
        
        @Override
        public void onServiceInit(PokerService pokerService) {
            super.onServiceInit(pokerService);
            mPokerService = pokerService;
        }
        
        @Override
        public void onConnected() {
            super.onConnected();
            // mPokerService is set in onServiceInit, which this depends on having run before the
            // connection is reported.
            mPokerService.requestLeaderboard();
        }
        
        @Override
        public void onMessage(Message m) {
            super.onMessage(m);
            switch (m.getType()) {
            case 16: // leaderboard reply
                onResult((LeaderboardMessage)m);
                break;
            }
        }
    }
}
