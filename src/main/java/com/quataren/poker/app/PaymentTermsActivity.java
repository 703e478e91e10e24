/*
 * Shows payment terms read over the network and ends with an accept or decline result for the
 * caller. onCreate starts a 10 second auto-accept timer on the content view and then loads the
 * terms in the background, and the timer accepts if the text has not appeared by then. Every exit
 * goes through finishWithResult, which cancels the timer before setting the result. A failed load
 * also accepts. The timer is cancelled on pause and destroy as well.
 */
package com.quataren.poker.app;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quataren.poker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import app.support.CancellableTask;

public final class PaymentTermsActivity extends BaseActivity {

	/**
	 * Set once the text is shown, and checked by the auto-accept runnable so that a late tick
	 * cannot accept while the terms are visible.
	 */
	private boolean termsLoaded;
	
	private Runnable autoAcceptRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!termsLoaded) {
				acceptAndFinish();
			}
		}
	};
	
	/**
	 * Cleared by the "no_buttons" extra, in which case the bottom bar stays hidden even after the
	 * terms load.
	 */
	private boolean hasBottomButtons = true;
	
	private View contentView;
	
	private void acceptOnLoadFailure() {
		acceptAndFinish();
	}

	private void acceptAndFinish() {
		finishWithResult(true);
	}
	
	/**
	 * Accept maps to RESULT_OK and decline to RESULT_CANCELED.
	 */
	private void finishWithResult(boolean accept) {
		cancelAutoAccept();
		
		int resultCode;
		
		if (accept) {
			resultCode = Activity.RESULT_OK;
		} else {
			resultCode = Activity.RESULT_CANCELED;
		}
		
		setResult(resultCode);
		
		finish();
	}

	private void cancelAutoAccept() {
		contentView.removeCallbacks(autoAcceptRunnable);
	}
	
	private void declineAndFinish() {
		finishWithResult(false);
	}
	
	private void loadTerms() {
		new CancellableTask() {
			
			@Override
			protected Object doInBackground(Object[] params) {
				return readTerms((Void[]) params);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				showLoadedTerms((String) result);
			}
			
			protected String readTerms(Void... voids) {
				try {
					// The address comes from the "terms_url" preference, with a built-in default
					// when it is unset.
					URL url = new URL(PreferenceManager.getDefaultSharedPreferences(PaymentTermsActivity.this)
							.getString("terms_url", "http://terms.example/terms.txt"));
					
					InputStream is = url.openStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					
					String line;
					
					String result = "";
					
					try {
						while ((line = br.readLine()) != null) {
							// Each line keeps its newline, so the text ends with one whenever any
							// line was read.
							result += line + '\n';
						}
					} finally {
						br.close();
					}
					
					return result;
				}
				catch (IOException e) {
				}
				
				// Reached only when opening or reading failed, and the terms are then accepted
				// without being shown.
				acceptOnLoadFailure();
				
				return null;
			}
			
			protected void showLoadedTerms(String result) {
				if (result != null) {
					// show the buttons only once the terms have been loaded
					if (hasBottomButtons) {
						findViewById(R.id.bottom).setVisibility(View.VISIBLE);						
					}
					
					findViewById(R.id.loading_view).setVisibility(View.GONE);
					showTermsText(result);
				}
				else {
					acceptOnLoadFailure();
				}
			}
		}.execute(new Void[0]);
	}
	
	private void showTermsText(String result) {
		
		TextView txtTerms = (TextView) findViewById(R.id.txt_terms);
		txtTerms.setText(result);
		
		// the terms are shown, so stop the auto-accept timer
		termsLoaded = true;
		cancelAutoAccept();
		
	}
	
	@Override
	public void onBack() {
		// don't allow back, immediately decline instead
		declineAndFinish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payment_terms_and_conditions);
		
		contentView = findViewById(R.id.content_view);
		
		Bundle extras = getLaunchExtras();

		// With "no_buttons" there is no accept or decline control, so the screen ends through the
		// timer, a failed load or the back key.
		boolean noButtons = extras.getBoolean("no_buttons");

		if (noButtons) {
			hasBottomButtons = false;
			findViewById(R.id.bottom).setVisibility(View.GONE);
			findViewById(R.id.scroll_view).setVerticalFadingEdgeEnabled(false);
		} else {
			findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					acceptAndFinish();
				}
			});

			findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					declineAndFinish();
				}
			});
		}
		
		contentView.postDelayed(autoAcceptRunnable, 10000);
		
		loadTerms();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		cancelAutoAccept();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		
		return super.onKeyDown(keyCode, e);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		cancelAutoAccept();
	}
}
