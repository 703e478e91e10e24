/*
 * Shows the player's payment history as a list. The activity connects to the poker service, asks
 * for the history once connected, and replaces the list with the payments from the type 23 reply,
 * then hides the loading view. Clicks on list rows do nothing.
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
import com.quataren.poker.net.messages.PaymentListMessage;
import com.quataren.poker.net.messages.PaymentListMessage.Payment;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.PokerServiceConnection;
import com.quataren.poker.view.adapter.PaymentAdapter;

import java.util.ArrayList;

public class PaymentHistoryActivity extends ListActivity {
	private static final String TAG = "PaymentHistoryActivity";
	private PaymentAdapter mAdapter;
	private PokerServiceConnection mPokerServiceConnection;
	private PokerService mPokerService;
	private View mLoadingLayout;
	private ArrayList<Payment> mPayments;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_history_activity);
		
		mLoadingLayout = findViewById(R.id.loading_layout);
		
		mPayments = new ArrayList<Payment>();
		// onResult fills the list through the adapter's clear and add.
		mAdapter = new PaymentAdapter(this, mPayments);
		setListAdapter(mAdapter);

		mPokerServiceConnection = new PokerServiceConnection(this, new MyPokerServiceListener());

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection made in onCreate is closed with the activity.
		if(mPokerServiceConnection != null) { mPokerServiceConnection.disconnectFromService(); }
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
	}

	private void onResult(PaymentListMessage m) {
		// Clearing first means a repeated reply replaces the rows instead of appending to them.
		mAdapter.clear();
		ArrayList<Payment> payments = m.getPayments();
		for (Payment p : payments) {
			mAdapter.add(p);
		}
		mLoadingLayout.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	final class MyPokerServiceListener extends PokerServiceBaseListener {
		public MyPokerServiceListener() {
			super(PaymentHistoryActivity.this);
		}

		public void onServiceInit(PokerService pokerService) {
			super.onServiceInit(pokerService);
			mPokerService = pokerService;
		}

		public void onConnected() {
			super.onConnected();
			// Uses the reference stored in onServiceInit, so that callback must run before
			// onConnected.
			mPokerService.requestPaymentHistory();
		}

		public void onMessage(Message m) {
			super.onMessage(m);
			switch (m.getType()) {
			case 23:
				onResult((PaymentListMessage) m);
				break;
			}
		}
	}
}
