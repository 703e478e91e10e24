/*
 * Lets the user named by the EXTRA_USERNAME extra pick a chip package and pay for it, either
 * through the PayPal library's in-app checkout or on a payment page opened in the browser. The
 * library is set up in a background task when the screen is created. An in-app payment needs the
 * terms checkbox, which counts only once the terms screen returns RESULT_OK. The checkout button
 * is disabled while a payment is pending. Results from the terms screen and from checkout both
 * arrive in onActivityResult, told apart by request code.
 */
package com.quataren.poker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quataren.poker.R;
import com.quataren.poker.view.dialog.DialogFactory;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BuyChipsActivity extends Activity implements View.OnClickListener {
	

	private static final String TAG =
			BuyChipsActivity.class.getSimpleName();
	
	public static final String EXTRA_USERNAME =
			"com.quataren.poker.USERNAME";
	
	private static final String MERCHANT_NAME = "Demo Card Room";
	
	private static final String CURRENCY = "USD";
	
	private static final String MARKET_IN_APP_PRODUCT_ID_FORMAT = "com.quataren.poker.chips.%d";
	
	private static final String INVOICE_ITEM_NAME_FORMAT = "%s Demo Card Room chips for user %s";
	
	private static int ENV_SANDBOX = 0;
	
	private static int ENV_LIVE = 1;
	
	private static int ENVIRONMENT = ENV_LIVE;
	
	private static final boolean LIVE = true;
	
	private static final boolean SHIPPING_ENABLED = true;
	
	/**
	 * Chip packages shown in the spinner; the static block below fills the list once and every
	 * instance shares it.
	 */
	private static ArrayList<Amount> sAmounts = new ArrayList<Amount>();
	
	private static final int REQUEST_PAYMENT = 1;
	private static final int REQUEST_TERMS = 2;
	protected static final double UNIT_PRICE_USD = 0.00002;
	protected static final double UNIT_PRICE_SEK = 0.00007;
	
	private static final int DIALOG_ACCEPT_TERMS = 1001;
	private static final int DIALOG_THANKS = 1002;
	private static final int DIALOG_PAYPAL_INIT_FAILED = 1003;
	
	private Handler mHandler = new Handler();
	
	private String mUsername;
	
	private Spinner mAmountSpinner;
	
	private ImageView mPayPalCheckoutButton;
	
	private ImageView mInAppBillingButton;
	
	private static int sEnvironmentServer;
	
	private static String sAppId;
	
	private static String sRecipient;
	
	private CheckBox mTermsCheckBox;
	
	/**
	 * Set just before the terms result ticks the box, so the change listener does not reopen the
	 * terms; the listener clears it on its next call.
	 */
	private boolean mCheckboxCheckedProgrammatically;
	
	/**
	 * Keeps initPaypal from starting a second background setup while one is running, for example
	 * when the failure dialog retries.
	 */
	private boolean mPayPalInitInProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_chips_activity);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUsername = extras.getString(EXTRA_USERNAME);
		}
		// finish() inside onCreate makes Android skip onResume, so the view fields left unset here
		// are never touched.
		if (mUsername == null) {
			finish();
		} else {
			mPayPalCheckoutButton = (ImageView) findViewById(R.id.btn_paypal_in_app);
			mPayPalCheckoutButton.setOnClickListener(this);
			findViewById(R.id.btn_paypal_in_browser).setOnClickListener(this);
			
			mInAppBillingButton = (ImageView) findViewById(R.id.btn_in_app_billing);
			mInAppBillingButton.setOnClickListener(this);
			
			mTermsCheckBox = (CheckBox) findViewById(R.id.terms_checkbox);
			mTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking the box by hand only opens the terms screen; acceptance is recorded
					// when that screen returns.
					if (isChecked && !mCheckboxCheckedProgrammatically) {
						showTerms();
					}
					mCheckboxCheckedProgrammatically = false;
				}
			});
			
			Spinner spinner = (Spinner) findViewById(R.id.amount_spinner);
			ArrayAdapter<Amount> adapter = new ArrayAdapter<Amount>(
					this, android.R.layout.simple_spinner_item, sAmounts);
			adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			mAmountSpinner = spinner;
			
			// If the user taps checkout before this setup finishes, onInitComplete picks up the
			// request.
			initPaypal();
		}
	}
	
	static {
		// Static initialisers run in source order, so this block must stay after the sAmounts
		// declaration; placed above it, the list initialiser would run later and discard the
		// packages.
		if (ENVIRONMENT == ENV_LIVE) {
			// LIVE CONFIGS
			sEnvironmentServer = 1;
			sAppId = "YOUR_PAYPAL_LIVE_APP_ID";
			sRecipient = "payments@seller.example";
		} else {
			// SANDBOX CONFIGS
			sEnvironmentServer = 0;
			sAppId = "YOUR_PAYPAL_SANDBOX_APP_ID";
			sRecipient = "sandbox-payments@seller.example";
		}
		
		// Each package is priced from UNIT_PRICE_USD, so 100000 chips cost 2.00 dollars and
		// 5000000 cost 100.00.
		sAmounts.add(new Amount(100000));
		sAmounts.add(new Amount(250000));
		sAmounts.add(new Amount(500000));
		sAmounts.add(new Amount(750000));
		sAmounts.add(new Amount(1000000));
		sAmounts.add(new Amount(2500000));
		sAmounts.add(new Amount(5000000));
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Android calls onActivityResult before onResume, so returning from checkout ends with the
		// checkout button enabled.
		resetCheckoutButton();
		super.onResume();
	}
	
	protected void showTerms() {
		Intent intent = new Intent(BuyChipsActivity.this,
				PaymentTermsAndConditionsActivity.class);
		startActivityForResult(intent, REQUEST_TERMS);
	}
	
	/**
	 * One spinner entry, with all fields fixed at construction; toString is the text the spinner
	 * shows, e.g. 250000 gives "250,000 chips for $5.00".
	 */
	private static class Amount {
		private static final String TO_STRING_FORMAT = "%s chips for $%.2f";
		
		public int quantity;
		public double costUSD;
		public double costSEK;
		public String marketInAppProductId;
		public Amount(int quantity) {
			this.quantity = quantity;
			this.costUSD = quantity * UNIT_PRICE_USD;
			this.costSEK = quantity * UNIT_PRICE_SEK;
			// e.g. quantity 250000 gives "com.quataren.poker.chips.250000".
			marketInAppProductId = String.format(MARKET_IN_APP_PRODUCT_ID_FORMAT, quantity);
		}
		@Override
		public String toString() {
			return String.format(TO_STRING_FORMAT,
					DecimalFormat.getInstance(Locale.US).format(quantity), costUSD);
		}
		
		
	}
	
	private void initPaypal() {
		// The flag is set in onPreExecute on the UI thread and cleared in onPostExecute.
		if (!mPayPalInitInProgress) {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					mPayPalInitInProgress = true;
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					// Initialises only when there is no library instance or it is not ready yet;
					// an instance that already reports itself initialised is used as it is.
					PayPal pp = PayPal.getInstance();
					if (pp == null || !pp.isLibraryInitialized()) {
						pp = PayPal.initWithAppID(BuyChipsActivity.this,
								sAppId, sEnvironmentServer);
						pp.setLanguage("en_US");
						pp.setFeesPayer(0);
				        pp.setShippingEnabled(SHIPPING_ENABLED);
					}
					return pp.isLibraryInitialized();
				}

				// Runs on the UI thread, so it can clear the flag and show dialogs; success passes
				// to onInitComplete and failure to the init-failed dialog.
				@Override
				protected void onPostExecute(Boolean initialized) {
					mPayPalInitInProgress = false;
					if (initialized) {
						onInitComplete();
					} else {
						onInitFailed();
					}
				}
				
			}.execute();
		}
	}

	private void onInitFailed() {
		showDialog(DIALOG_PAYPAL_INIT_FAILED);
	}

	private void onInitComplete() {
		// A disabled button means a payment was requested before the library was ready
		if (!mPayPalCheckoutButton.isEnabled()) {
			makePaypalInAppPayment();
		}
	}

	@Override
	public void onClick(View target) {
		switch(target.getId()) {
		case R.id.btn_paypal_in_browser:
			makePayPalBrowserPayment();
			break;
		case R.id.btn_paypal_in_app:
			makePaypalInAppPayment();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Without the terms box ticked, asks the user to accept the terms. Otherwise the button is
	 * disabled before the library is checked. If the library is not ready, the method stops there,
	 * and onInitComplete later sees the disabled button and calls this method again.
	 */
	private void makePaypalInAppPayment() {
		PayPal pp = PayPal.getInstance();
		if (!mTermsCheckBox.isChecked()) {
			showDialog(DIALOG_ACCEPT_TERMS);
		} else {
			mPayPalCheckoutButton.setEnabled(false);
			
			if (pp.isLibraryInitialized()) {
				int quantity = getSelectedAmount().quantity;
				PayPalPayment newPayment = createPayPalPayment(mUsername, quantity);

				// The checkout intent is built now but started 100 ms later through a handler; its
				// result comes back under REQUEST_PAYMENT.
				final Intent checkoutIntent = PayPal.getInstance().checkout(
						newPayment, BuyChipsActivity.this);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startActivityForResult(checkoutIntent, REQUEST_PAYMENT);
					}
				}, 100);
			}
		}
		
	}

	private Amount getSelectedAmount() {
		return (Amount) mAmountSpinner.getSelectedItem();
	}

	/**
	 * The subtotal is quantity times UNIT_PRICE_USD, so 500000 gives 10.0. A single invoice item
	 * of quantity one carries that figure as both unit and total price, so the invoice adds up to
	 * the payment subtotal. Its name reads "500,000 Demo Card Room chips for user " followed by
	 * the username.
	 */
	private PayPalPayment createPayPalPayment(String username, int quantity) {
		PayPalPayment payment = null;
		String quantityString = DecimalFormat.getInstance(Locale.US).format(quantity);
		double subTotal = quantity * UNIT_PRICE_USD;
		
		payment = new PayPalPayment();
		payment.setMerchantName(MERCHANT_NAME);
		payment.setRecipient(sRecipient);
		payment.setCurrencyType(CURRENCY);
		payment.setSubtotal(new BigDecimal(subTotal));
		payment.setPaymentType(1);
		
		PayPalInvoiceItem item = new PayPalInvoiceItem();
		
		item.setName(String.format(INVOICE_ITEM_NAME_FORMAT,
				quantityString, username));
		item.setUnitPrice(new BigDecimal(subTotal));
		item.setQuantity(1);
		item.setTotalPrice(new BigDecimal(subTotal));
		PayPalInvoiceData invoice = new PayPalInvoiceData();
		invoice.getInvoiceItems().add(item);
		
		payment.setInvoiceData(invoice);
		return payment;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQUEST_PAYMENT:
			// Success shows the thanks dialog, whose button closes the screen; cancel and the
			// failure code re-enable checkout, and any other code changes nothing here.
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The payment succeeded
				showDialog(DIALOG_THANKS);
				break;
			case Activity.RESULT_CANCELED:
				resetCheckoutButton();
				break;
			case 2:
				// The payment failed
				String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
				String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
				String correlationID = data.getStringExtra("com.paypal.android.CORRELATION_ID");

				String payKey = data.getStringExtra("com.paypal.android.PAY_KEY");
				resetCheckoutButton();
				break;
			}
			break;
		case REQUEST_TERMS:
			// Acceptance ticks the box with the flag set, so the listener stays quiet; cancelling
			// unticks it, so a box ticked by hand never counts without acceptance.
			switch(resultCode) {
			case RESULT_OK:
				mCheckboxCheckedProgrammatically = true;
				mTermsCheckBox.setChecked(true);
				break;
			case RESULT_CANCELED:
				mTermsCheckBox.setChecked(false);
				break;
			}
		}
	}

	private void resetCheckoutButton() {
		mPayPalCheckoutButton.setEnabled(true);		
	}

	private void makePayPalBrowserPayment() {
		// The username goes through Uri.encode before it enters the query, so characters such as
		// spaces become percent escapes.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://chips.example/getChips?" +
				"username=" + Uri.encode(mUsername)));
		startActivity(intent);
	}

	/**
	 * These are managed dialogs: Android calls this once per id and reuses the dialog on later
	 * showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_ACCEPT_TERMS:
			dialog = DialogFactory.createAcceptTermsDialog(this,
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						showTerms();
					}
				}
			});
			break;
		case DIALOG_THANKS:
			dialog = DialogFactory.createPaymentThanksDialog(this,
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BuyChipsActivity.this.finish();
				}
			});
			break;
		case DIALOG_PAYPAL_INIT_FAILED:
			dialog = DialogFactory.createPayPalInitFailedDialog(this,
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button falls back to the browser payment, and any button then
					// retries the library setup; initPaypal skips the retry if a setup is already
					// running.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						makePayPalBrowserPayment();
					}
					initPaypal();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
}
