/*
 * Shows payment terms fetched over the network and reports the player's choice. onCreate starts a
 * background download, and onPostExecute shows the text or an error dialog. Accept or decline sets
 * RESULT_OK or RESULT_CANCELED and finishes the activity. Back and the error dialog's OK both
 * count as declining.
 */
package com.quataren.poker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quataren.poker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public final class PaymentTermsAndConditionsActivity extends Activity {
	private static final String TERMS_URL = "http://cardgame.example/terms.txt";
	private static final String TAG = PaymentTermsAndConditionsActivity.class.getSimpleName();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_terms_and_conditions_activity);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		((Button)findViewById(R.id.license_agreement_accept)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				accept();
			}
		});
		((Button)findViewById(R.id.license_agreement_decline)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				decline();
			}
		});
		loadTermsAndConditions();
	}

	private void loadTermsAndConditions() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// content ends up null after an IO error, so onPostExecute takes the error path.
				String content = null;
				BufferedReader br = null;
				try {
					content = "";
					br = new BufferedReader(
							new InputStreamReader(
									new URL(TERMS_URL).openStream()));
					String line;
					// Each line gets its newline back, since readLine strips line endings. An
					// empty file gives an empty string, which still counts as success.
					while ((line = br.readLine()) != null) {
						content += line + "\n";
					}
				} catch (IOException e) {
					onIOError();
					content = null;
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
						}
					}
				}
				return content;
			}

			protected void onPostExecute(String result) {
				// On success the loading view is swapped for the content view; a null result shows
				// the error dialog.
				if (result != null) {
					setTermsAndConditions(result);
					findViewById(R.id.loading_layout).setVisibility(View.GONE);
					findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
				} else {
					onIOError();
				}
			};
		}.execute();
	}

	private void setTermsAndConditions(final String terms) {
		((TextView)findViewById(R.id.license_agreement_content)).setText(terms);
	}

	private void onIOError() {
		// The dialog cannot be cancelled, so its OK, which declines, is the only way out.
		final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				decline();
			}
		};
		try {
			new AlertDialog.Builder(this)
			.setTitle("Net error")
			.setMessage("Could not load terms and conditions. Check connection.")
			.setCancelable(false)
			.setPositiveButton("OK", clickListener)
			.create()
			.show();
		}
		catch(Exception e) {}
	}

	private void accept() {
		setAcceptedAndFinish(this, true);
	}

	private void decline() {
		setAcceptedAndFinish(this, false);
	}

	public void onBackPressed() {
		// Back declines instead of just closing, so the caller always gets an explicit result.
		decline();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Handle Back on versions before Android 2.0
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) { // Android 2.0
			// A repeat count of 0 keeps a held key from declining more than once. On 2.0 and
			// later, the framework calls onBackPressed itself.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setAcceptedAndFinish(final Context c, final boolean accepted) {
		// The caller sees RESULT_OK for accept and RESULT_CANCELED for decline in its
		// onActivityResult.
		setResult(accepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		finish();
	}
}
