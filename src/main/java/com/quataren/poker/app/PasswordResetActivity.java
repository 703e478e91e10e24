/*
 * Asks for an email address, checks its format locally and, if it is valid, sends a password reset
 * request while a loading view covers the form. The outcome comes back through the Callbacks
 * interface: onResult hands the response to showResult, and a null response or onFailure ends in a
 * network error dialog. Success and already-reset answers close the activity with RESULT_OK once
 * OK is pressed. Other status codes leave the form open for another try.
 */
package com.quataren.poker.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.support.DeviceUtils;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.PasswordResetResponse;
import com.quataren.poker.widget.LoadingView;

import app.data.remote.Callbacks;
import request.PasswordResetRequest;

import org.apache.commons.validator.routines.EmailValidator;

public class PasswordResetActivity extends BaseActivity implements
		View.OnClickListener, Callbacks.ProductsCallback {
	private EditText emailField;
	private LoadingView loadingView;

	/**
	 * Clears the previous error first so a corrected entry loses the old message; only a trimmed
	 * address that passes EmailValidator shows the loading view and sends the request.
	 */
	private void submitEmail() {
		emailField.setError(null);

		String email = emailField.getText().toString().trim();

		if (!EmailValidator.getInstance().isValid(email)) {
			showFieldError(emailField, R.string.edt_error_text_invalid_email);

			return;
		}

		loadingView.show();

		PasswordResetRequest.requestReset(this, email);
	}

	private void showFieldError(EditText field, int resourceId) {
		field.setError(getString(resourceId));
		field.requestFocus();
	}

	/**
	 * With quitOnOkay, OK sets RESULT_OK and finishes; otherwise OK only closes the dialog. Any
	 * exception from building or showing the dialog is swallowed.
	 */
	private void showMessageDialog(int titleResourceId, int messageResourceId,
			boolean quitOnOkay) {
		try {
			new AlertDialog.Builder(this)
					.setTitle(titleResourceId)
					.setMessage(messageResourceId)
					.setPositiveButton(
							R.string.dialog_btn_ok,
							quitOnOkay ? new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(RESULT_OK);
									finish();
								}
							} : null).create().show();
		} catch (Throwable t) {
		}
	}

	@Override
	public void onClick(View view) {
		submitEmail();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_password_reset);

		// On tablets the form is 75% of the longest screen side wide, truncated to an int; e.g. a
		// side of 1280 gives 960.
		if (isTablet()) {
			View contentView = findViewById(R.id.frame);

			int width = (int) (DeviceUtils.getLargestScreenSide(this) * 0.75f);

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) contentView
					.getLayoutParams();

			p.width = width;

			contentView.setLayoutParams(p);
		}

		emailField = (EditText) findViewById(R.id.edt_email);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		loadingView.applySmokeBackground();

		// Done button
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	@Override
	public void onResult(Object response) {
		showResult((PasswordResetResponse) response);
	}
	
	@Override
	public void onFailure() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.hide();

				showMessageDialog(R.string.dialog_title_network_error,
						R.string.dialog_message_network_error, false);
			}
		});
	}

	/**
	 * Both paths touch views only inside runOnUiThread, whichever thread delivers the callback.
	 */
	public void showResult(final PasswordResetResponse response) {
		if (response == null) {
			onFailure();

			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.hide();

				// Codes 0 and 2 close the screen after OK; any other code reports the address as
				// not found and keeps the form.
				switch (response.statusCode) {
				case 0:
					showMessageDialog(R.string.dialog_title_pw_reset_success,
							R.string.dialog_message_pw_reset_success, true);

					break;

				case 2:
					showMessageDialog(
							R.string.dialog_title_pw_reset_already_reset,
							R.string.dialog_message_pw_reset_already_reset,
							true);

					break;

				default:
					showMessageDialog(R.string.dialog_title_pw_reset_not_found,
							R.string.dialog_message_pw_reset_not_found, false);

					break;
				}
			}
		});
	}
}
