/*
 * Finds a table that matches the buy-in, seat count and optional tournament type from the launch
 * extras, and opens it in TableActivity with auto seating. A listener on the bound service
 * searches each table list message. When nothing matches, a handler waits RETRY_DELAY and then
 * calls cancelSearch, which calls sendRequest0 on the service, as a connect also does. Pausing
 * finishes the screen, drops any pending retry and makes later lists be ignored.
 */
package com.quataren.poker.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quataren.poker.R;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.LoadingView;

import app.net.BaseConnectionListener;
import app.support.TableNameFormatter;
import app.wire.Message2;
import packet.TableList;
import packet.TableList.Table;

public class PlayNowActivity extends BaseActivity {
	
	private static final long RETRY_DELAY = 2500;
	
	private LoadingView loadingView;

	final class PlayNowServiceListener extends BaseConnectionListener {

		public PlayNowServiceListener() {
			super(PlayNowActivity.this);
		}

		@Override
		public void onConnected() {
			cancelSearch();
		}
		
		@Override
		public void onMessage(Message2 message) {
			super.onMessage(message);

			// 2 is the table list message
			if (message.getType() == 2 && !paused) {
				TableList tableList = (TableList) message;

				// findTable picks the search: center-out over kind 0 tables, or, when a tournament
				// type was given, from the last position downward over kind 1 tables.
				Table theTable = findTable(tableList.getTables());

				if (theTable != null) {
					Intent i = new Intent(PlayNowActivity.this, TableActivity.class);
					i.putExtra("id", theTable.id);
					i.putExtra("num_seats", theTable.seats);
					i.putExtra("auto_seat_me", true);
					i.putExtra("pn_buyinmax", buyInMax);
					i.putExtra("table_name", TableNameFormatter.formatName(PlayNowActivity.this, theTable.name, theTable.buyIn, theTable.getSmallBlind(), theTable.getBigBlind(), theTable.getGameSpeed(), theTable.getTournamentType(), true));
					PlayNowActivity.this.startActivity(i);
				}
				else {
					// try again after a short delay
					retryHandler = new Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							cancelSearch();
						}
					};
					
					retryHandler.sendEmptyMessageDelayed(0, RETRY_DELAY);
				}
			}
		}
		
		@Override
		public void onServiceBound(PokerService service) {
			super.onServiceBound(service);

			pokerService = service;
		}
	}

	private ServiceConnector serviceConnection;

	private PlayNowServiceListener serviceListener;

	private PokerService pokerService;

	private boolean paused;

	private int buyIn;

	private int numPlayers;

	private boolean buyInMax;
	
	private Handler retryHandler;
	
	/**
	 * -1 is the default when the extra is absent, and it selects the non-tournament search.
	 */
	private int tournamentType = -1;

	/**
	 * Walks the same way as searchTableAround but accepts only kind 1 tables that are not full and
	 * match tournamentType. findTableNearEnd starts it at numPlayers - 1, so the jump back goes to
	 * numPlayers - 2 and the walk then keeps stepping down. With 6 seats, positions 5, 4, 3, 2, 1,
	 * 0 are tried before null.
	 */
	private Table searchTableByType(Table[] tables, int pos, int startPos) {
		Table theTable = null;

		for (Table table : tables) {
			if (table.kind == 1 && !table.isFull()) {
				if (table.getTournamentType() == tournamentType && table.buyIn == buyIn && table.seats == numPlayers && table.position == pos) {
					theTable = table;
					break;
				}
			}
		}

		if (theTable != null) {
			return theTable;
		}

		if (pos <= 0) {
			return null;
		} else if (pos == numPlayers - 1) {
			return searchTableByType(tables, startPos - 1, startPos);
		} else {
			if (pos < (numPlayers - 1) && pos >= startPos) {
				return searchTableByType(tables, pos + 1, startPos);
			} else {
				return searchTableByType(tables, pos - 1, startPos);
			}
		}
	}
	
	/**
	 * Returns the first kind 0 table with the wanted buy-in, seats and position pos. Otherwise it
	 * recurses: up from startPos to numPlayers - 1, then back to startPos - 1 and down to 0,
	 * returning null once position 0 has been tried. With 6 seats and start 3 the order is 3, 4,
	 * 5, 2, 1, 0.
	 */
	private Table searchTableAround(Table[] tables, int pos, int startPos) {
		Table theTable = null;
		
		for (Table table : tables) {
			if (table.kind == 0) {
				if (table.buyIn == buyIn && table.seats == numPlayers && table.position == pos) {
					theTable = table;
					break;
				}
			}
		}
		
		if (theTable != null) {
			return theTable;
		}
		
		if (pos <= 0) {
			return null;
		} else if (pos == numPlayers - 1) {
			return searchTableAround(tables, startPos - 1, startPos);
		} else {
			if (pos < (numPlayers - 1) && pos >= startPos) {
				return searchTableAround(tables, pos + 1, startPos);
			} else {
				return searchTableAround(tables, pos - 1, startPos);
			}
		}
	}
	
	private Table findCenterTable(Table[] tables) {
		int center = numPlayers / 2;
		
		return searchTableAround(tables, center, center);
	}
	
	private Table findTableNearEnd(Table[] tables) {
		int near_end = numPlayers - 1;
		
		return searchTableByType(tables, near_end, near_end);
	}
	
	/**
	 * Needs pokerService, which onServiceBound sets. Clearing retryHandler means onPause skips a
	 * handler that has already fired.
	 */
	private void cancelSearch() {
		retryHandler = null;
		
		pokerService.sendRequest0();
	}
	
	private Table findTable(Table[] tables) {
		if (tournamentType == -1) {
			return findCenterTable(tables);
		} else {
			return findTableNearEnd(tables);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play_now);
		
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		loadingView.setClickable(false);
		
		Bundle extras = getLaunchExtras();

		buyIn = extras.getInt("pn_buyin");
		numPlayers = extras.getInt("pn_num_players");
		buyInMax = extras.getBoolean("pn_buyinmax");
		tournamentType = extras.getInt("pn_tournamenttype", -1);

		serviceListener = new PlayNowServiceListener();
		serviceConnection = new ServiceConnector(this, serviceListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (serviceConnection != null) {
			serviceConnection.unbind();
			serviceConnection = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// finish comes first, so leaving this screen ends the search. The flag then makes
		// onMessage drop any list that still arrives.
		finish();

		paused = true;

		if (retryHandler != null) {
			retryHandler.removeMessages(0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (pokerService != null) {
			pokerService.addListener(serviceListener);
		}
	}
}
