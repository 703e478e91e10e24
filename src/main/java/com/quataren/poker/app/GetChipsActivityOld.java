/*
 * Runs a store screen where the user buys chips or gold, exchanges chips for gold, and views
 * payment history, using Amazon in-app purchasing or Google billing depending on a build flag.
 * onCreate builds four tab pages shown through a ViewFlipper, starts loading products and the
 * payment history service connection, and, on non-Amazon builds, sets up Google billing. A product
 * tap either confirms a gold exchange sent through PokerService or starts a store purchase, which
 * first requires the payment terms screen to return OK. Results arrive on several callbacks (store
 * observers, service messages, product loader), which share state through the activity's fields
 * and report by showing dialog 1002 (success) or 1003 (failure).
 */
package com.quataren.poker.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.quataren.poker.BuildFlags;
import com.quataren.poker.R;
import com.quataren.poker.app.a.DialogFactory;
import com.quataren.poker.b.a.PurchaseRecorder;
import com.quataren.poker.billing.google.v2.BillingConstants;
import com.quataren.poker.billing.google.v2.BillingObserver;
import com.quataren.poker.billing.google.v2.BillingRegistry;
import com.quataren.poker.billing.google.v2.BillingService;
import com.quataren.poker.c.UserSession;
import com.quataren.poker.d.ProductLoader;
import com.quataren.poker.d.ProductRepository;
import com.quataren.poker.e.ShopCache;
import com.quataren.poker.f.ServiceMessage;
import com.quataren.poker.f.h.ChipsSyncMessage;
import com.quataren.poker.f.h.ErrorMessage;
import com.quataren.poker.f.h.PaymentHistoryMessage;
import com.quataren.poker.h.PurchaseAnalytics;
import com.quataren.poker.i.PriceFormatter;
import com.quataren.poker.model.rpc.product.Product;
import com.quataren.poker.model.rpc.product.Products;
import com.quataren.poker.model.rpc.shop.Shop;
import com.quataren.poker.model.rpc.shop.ShopProduct;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.PokerServiceListener;
import com.quataren.poker.service.ServiceConnection;
import com.quataren.poker.widget.LoadingView;
import com.quataren.poker.widget.TabLayout;
import com.quataren.poker.widget.c.PaymentHistoryAdapter;
import com.quataren.poker.widget.c.ProductListAdapter;

import java.util.ArrayList;

public class GetChipsActivityOld extends BaseActivity
        implements AdapterView.OnItemClickListener, ProductRepository.ProductsListener<Products> {
    /**
     * Read once when the class loads; every store branch in the activity checks this same value.
     */
    private static final Boolean isAmazon = BuildFlags.isAmazonBuild();

    private static final String TAG = GetChipsActivityOld.class.getSimpleName();

    private BillingService  billingService;

    /**
     * Amazon receipts that arrived before the user id was known, created on the first such receipt
     * and replayed by onGetUserIdResponse.
     */
    private ArrayList<Receipt> pendingReceipts;

    /**
     * Stays null until Amazon answers a user id request or a saved instance state restores it;
     * purchases are refused while it is empty.
     */
    private String             amazonUserId;

    private GoogleBillingObserver billingObserver;

    private ListView paymentHistoryList;
    private TextView infoText;

    /**
     * Created while the activity is constructed, so posted runnables run on that thread and can
     * touch the views.
     */
    private Handler handler = new Handler();

    /**
     * Set by finish so late product callbacks and retries stop touching a closing screen.
     */
    private boolean finished;
    private ServiceConnection       serviceConnection;
    private PokerService            pokerService;

    private ViewFlipper viewFlipper;
    private TabLayout   tabLayout;

    private ListView chipsList;
    private ListView goldList;
    private ListView exchangeList;

    private LoadingView loadingView;
    /**
     * productsLoaded covers the chips, gold and exchange tabs together; historyLoaded covers only
     * the payment history tab; tab clicks read both to decide whether the spinner shows.
     */
    private boolean     productsLoaded;
    private boolean     historyLoaded;

    /**
     * Server user id from the session; onCreate closes the screen when it is 0, and it is written
     * into the Google developer payload.
     */
    private int userId;

    /**
     * The last tapped product, kept across recreation in the saved state so a purchase or
     * analytics call after the terms screen still sees it.
     */
    private Product selectedProduct;

    /**
     * Set only by an OK result from the terms screen; it is not saved, so a recreated activity
     * asks for the terms again.
     */
    private boolean termsAccepted;

    private void loadProducts() {
        // Passes this activity as the listener, so the result comes back through onProductsLoaded
        // or retryLoadProducts.
        ProductLoader.load(this, false, this);
    }

    private Product getSelectedProduct() {
        return selectedProduct;
    }

    /**
     * Entered from a product tap and again from onActivityResult once the terms are accepted; does
     * nothing when no product is selected.
     */
    private void startPurchase() {
        if (!termsAccepted) {
            openPaymentTerms();
            return;
        }

        Product product = getSelectedProduct();

        if (product != null) {
            if (isAmazon) {
                initiateAmazonPurchase(product);
            } else {
                initiateGooglePurchase(product);
            }
        }
    }

    /**
     * Called for service message type 23; the spinner is hidden only if the history tab, index 3,
     * is the one showing, so a late reply does not hide the spinner over another tab.
     */
    private void showPaymentHistory(PaymentHistoryMessage message) {
        paymentHistoryList.setAdapter(new PaymentHistoryAdapter(this, message.getEntries()));
        historyLoaded = true;
        if (tabLayout.getSelectedIndex() == 3) {
            loadingView.hide();
        }
    }

    /**
     * Completes Amazon purchases: receipts need the Amazon user id, so they are buffered until
     * onGetUserIdResponse supplies it and then recorded through PurchaseRecorder.
     */
    private class AmazonPurchaseObserver extends BasePurchasingObserver {

        public AmazonPurchaseObserver(Context context) {
            super(context);
        }

        /**
         * Every receipt passes through here, whether from a new purchase, a purchase updates
         * response, or the replay of buffered ones.
         */
        private void fulfillReceipt(Receipt receipt) {
            // Don't have the user's Amazon id yet
            if(amazonUserId == null) {
                // Store the current receipt for now. It is finished once
                // onGetUserIdResponse delivers the user's id.
                if (pendingReceipts == null) {
                    pendingReceipts = new ArrayList<>();
                }
                pendingReceipts.add(receipt);

                // Return because we don't have the user's id yet, nothing else to do for now.
                return;
            }

            // If we're here, then we have a receipt and know the user.
            final String purchaseToken = receipt.getPurchaseToken();
            PurchaseRecorder.recordAmazonPurchase(GetChipsActivityOld.this, amazonUserId, purchaseToken);
        }

        @Override
        public void onGetUserIdResponse(GetUserIdResponse response) {
            super.onGetUserIdResponse(response);

            // Replayed receipts are recorded with this id; the list itself is not emptied here.
            amazonUserId = response.getUserId();
            if (pendingReceipts == null) {
                return;
            }

            // iterate over a copy because fulfillReceipt sometimes modifies
            // pendingReceipts and can cause ConcurrentModificationExceptions
            for(Receipt pendingReceipt : new ArrayList<Receipt>(pendingReceipts)) {
                fulfillReceipt(pendingReceipt);
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            // Only SUCCESSFUL is handled; every other status leaves the screen open with no
            // dialog.
            switch (response.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    fulfillReceipt(response.getReceipt());

                    showDialogSafe(1002);

                    // The analytics call is picked by the receipt SKU, while the product passed is
                    // the selected one; for example a SKU containing "gold" is tracked as a gold
                    // purchase.
                    if (response.getReceipt().getSku().contains("gold")) {
                        PurchaseAnalytics.trackGoldPurchase(GetChipsActivityOld.this, selectedProduct);
                    } else {
                        PurchaseAnalytics.trackChipsPurchase(GetChipsActivityOld.this, selectedProduct);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            super.onPurchaseUpdatesResponse(response);
            for (Receipt receipt : response.getReceipts()) {
                fulfillReceipt(receipt);
            }
        }

        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
            // Asking for the user id as soon as the SDK is ready lets buffered receipts be
            // finished without waiting for onResume.
            PurchasingManager.initiateGetUserIdRequest();
        }
    }

    /**
     * Without a user id the receipt could not be recorded, so the purchase is refused up front
     * with the failure dialog.
     */
    private void initiateAmazonPurchase(Product product) {
        if (TextUtils.isEmpty(amazonUserId)) {
            Log.e(TAG, "mAmazonUserId is empty");
            showDialogSafe(1003);
            return;
        }
        PurchasingManager.initiatePurchaseRequest(product.productId);
    }

    private void initiateGooglePurchase(Product product) {
        String sku = product.productId;

        // A false return means the request could not be sent, shown with the same failure dialog
        // as unsupported billing.
        if (!billingService.requestPurchase(sku, buildDeveloperPayload(product))) {
            showDialogSafe(1003);
        }
    }

    // Payload: "1;<userId>;<quantity>;<price in USD rounded to cents>"
    private String buildDeveloperPayload(Product product) {
        // The price is rounded to cents through a double, so priceUSD 4.994 gives
        // Math.round(499.4) = 499, then 4.99; with userId 42 and quantity 5000 the payload is
        // "1;42;5000;4.99", and a whole price such as 5 is written as "5.0".
        return "1;" + Integer.toString(userId) + ";" + product.quantity + ";" + Math.round(product.priceUSD * 100d) / 100d;
    }

    /**
     * Reached from a chips sync message with reason 11; analytics here use only the product name.
     */
    public void onPurchaseSucceeded() {
        showDialogSafe(1002);
        Product product = selectedProduct;
        if (product != null) {
            PurchaseAnalytics.trackPurchaseByName(this, product.name);
        }
    }

    protected void openPaymentTerms() {
        // Request code 1 is matched in onActivityResult to resume the purchase.
        startActivityForResult(new Intent(this, PaymentTermsActivity.class), 1);
    }

    @Override
    public void onProductsLoaded(final Products products) {
        // The loader may answer after the screen was closed; the check skips all view updates in
        // that case.
        if (finished) {
            return;
        }

        // Posted to the handler so adapter and view changes happen on the thread that owns the
        // views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A campaign text is put in front of the existing header text with a blank line
                // between, e.g. "Double chips" before "Pay info" gives "Double chips\n\nPay info".
                if (products.isCampaign() && !TextUtils.isEmpty(products.infoText)) {
                    infoText.setText(products.infoText + "\n\n" + infoText.getText());
                }

                chipsList.setAdapter(new ProductListAdapter(GetChipsActivityOld.this, products.getChipsProducts(), false, false));
                goldList.setAdapter(new ProductListAdapter(GetChipsActivityOld.this, products.getGoldProducts(), false, false));
                // The exchange list shows the gold products too; the true flag is what sets its
                // adapter apart from the gold tab.
                exchangeList.setAdapter(new ProductListAdapter(GetChipsActivityOld.this, products.getGoldProducts(), true, false));

                // The lists were made invisible in onCreate; only the one for the tab selected now
                // is revealed here.
                switch (tabLayout.getSelectedIndex()) {
                    case 0:
                        chipsList.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        goldList.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        exchangeList.setVisibility(View.VISIBLE);
                        break;
                }

                productsLoaded = true;
                // Only the chips, gold and exchange tabs hide the spinner here.
                if (tabLayout.getSelectedIndex() == 0 || tabLayout.getSelectedIndex() == 1
                        || tabLayout.getSelectedIndex() == 2) {
                    loadingView.hide();
                }
            }
        });
    }

    /**
     * true shows the not-enough-chips texts; false shows the exchange-not-available texts, also
     * used when no shop or matching product exists.
     */
    public void showExchangeError(boolean notEnoughChips) {
        showAlert(new AlertDialog.Builder(GetChipsActivityOld.this)
                .setTitle(notEnoughChips ? R.string.dialog_title_not_enough_chips : R.string.dialog_title_exchange_not_available)
                .setMessage(notEnoughChips ? R.string.dialog_message_not_enough_chips_exchange : R.string.dialog_message_exchange_not_available)
                .setNeutralButton(R.string.dialog_btn_ok, null)
                .create());
    }

    @Override
    public void finish() {
        // The flag is set after the platform finish so any pending handler work posted before now
        // can see it.
        super.finish();
        finished = true;
    }

    @Override
    public void retryLoadProducts() {
        if (finished) {
            return;
        }

        // Retries after a fixed 2000 ms delay; nothing limits the number of retries besides the
        // screen finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProducts();
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other result, such as a cancelled terms screen, leaves termsAccepted false and
        // starts nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            termsAccepted = true;
            startPurchase();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_chips);

        // Restored before the user check so a purchase result arriving after recreation still has
        // its product and Amazon id.
        if(savedInstanceState != null) {
            selectedProduct = (Product) savedInstanceState.getSerializable("product");
            amazonUserId = savedInstanceState.getString("amazonUserId");
        }

        userId = UserSession.getInstance().getUser(this).userId;
        // A user id of 0 closes the screen before any views, services or billing are set up, which
        // is why onDestroy checks its fields for null.
        if(userId == 0) {
            finish();
            return;
        }

        getHeaderView().setVisibility(View.GONE);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Each tab switches the flipper page, then shows the spinner only while that page's data
        // is still missing.
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_get_chips:
                        viewFlipper.setDisplayedChild(0);
                        if (productsLoaded) {
                            loadingView.hide();
                        } else {
                            loadingView.show();
                        }
                        break;
                    case R.id.tab_get_gold:
                        viewFlipper.setDisplayedChild(1);
                        if (productsLoaded) {
                            loadingView.hide();
                        } else {
                            loadingView.show();
                        }
                        break;
                    case R.id.tab_payment_history:
                        viewFlipper.setDisplayedChild(3);
                        // With no service yet, the spinner is hidden and no request is sent;
                        // onSessionStarted later asks for the history if this tab is still
                        // selected.
                        if (historyLoaded || pokerService == null) {
                            loadingView.hide();
                        } else {
                            loadingView.show();
                            pokerService.requestPaymentHistory();
                        }
                        break;
                    case R.id.tab_exchange:
                        viewFlipper.setDisplayedChild(2);
                        if (productsLoaded) {
                            loadingView.hide();
                        } else {
                            loadingView.show();
                        }
                        break;
                }
            }
        });

        // The three product lists share this setup: a header view, this activity as click
        // listener, and hidden until products arrive.
        ListView listView = (ListView) findViewById(R.id.list_buy_chips);
        View header = getLayoutInflater().inflate(R.layout.list_header_buy_chips, null);
        infoText = (TextView) header.findViewById(R.id.txt);
        // Amazon builds replace the header text, and a campaign text may later be put in front of
        // it.
        if (isAmazon) infoText.setText(R.string.payment_info_amazon);
        listView.setHeaderDividersEnabled(true);
        listView.addHeaderView(header);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.INVISIBLE);
        chipsList = listView;

        listView = (ListView) findViewById(R.id.list_buy_gold);
        header = getLayoutInflater().inflate(R.layout.list_header_buy_gold, null);
        listView.setHeaderDividersEnabled(true);
        listView.addHeaderView(header);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.INVISIBLE);
        goldList = listView;

        listView = (ListView) findViewById(R.id.list_exchange);
        header = getLayoutInflater().inflate(R.layout.list_header_exchange, null);
        listView.setHeaderDividersEnabled(true);
        listView.addHeaderView(header);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.INVISIBLE);
        exchangeList = listView;

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Shown for the first tab until onProductsLoaded hides it.
        loadingView.show();

        loadProducts();

        paymentHistoryList = (ListView) findViewById(R.id.list_payment_history);

        serviceConnection = new ServiceConnection(this, new PokerServiceObserver());

        // Google billing objects exist only on non-Amazon builds; Amazon purchasing is wired in
        // onStart and onResume instead.
        if (!isAmazon) {
            billingObserver = new GoogleBillingObserver();
            billingService = new BillingService();
            billingService.setContext(this);

            BillingRegistry.register(billingObserver);

            // An unsupported result shows the failure dialog, whose button closes the screen.
            if (!billingService.checkBillingSupported()) {
                showDialogSafe(1003);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int viewId) {
        // Both dialogs close the activity when their button is pressed, so any finished purchase
        // or failure ends the screen.
        switch (viewId) {
            case 1002:
                return DialogFactory.createPurchaseSucceededDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

            case 1003:
                return DialogFactory.createPurchaseFailedDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

            default:
                return super.onCreateDialog(viewId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // billingService is null on Amazon builds, and both fields stay null when onCreate
        // returned early for user id 0.
        if (billingService != null) {
            billingService.unbind();
        }
        if(serviceConnection != null) {
            serviceConnection.disconnect();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Header rows give no Product, so taps on them are ignored by the type check below.
        Object item = adapterView.getItemAtPosition(i);
        if (!(item instanceof Product)) {
            return;
        }

        Product product = (Product) item;
        selectedProduct = product;

        // Tab index 2 is the exchange page; the other product tabs fall through to startPurchase.
        if (tabLayout.getSelectedIndex() == 2) {    //exchange
            // do exchange
            Shop shop = ShopCache.getShop(this);
            if (shop == null) {
                showExchangeError(false);
                return;
            }

            ShopProduct match = null;
            // The first shop gold product whose params equals the tapped product's quantity is
            // used; without a cached shop or a match the exchange is reported as not available.
            for (ShopProduct candidate : shop.getGoldProducts()) {
                if (candidate.params == product.quantity) {
                    match = candidate;
                    break;
                }
            }
            final ShopProduct shopProduct = match;
            if (shopProduct == null) {
                showExchangeError(false);
                return;
            }

            // The confirm dialog shows the chips price formatted by PriceFormatter and the product
            // name; the outcome comes back as service messages, where error codes 27 and 28 open
            // the matching error dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_exchange_gold)
                    .setMessage(getString(R.string.dialog_message_exchange_gold_format,
                            PriceFormatter.getInstance().format(product.priceChips, 1), product.name))
                    .setNegativeButton(R.string.dialog_btn_no, null)
                    .setPositiveButton(R.string.dialog_btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The service may not be connected yet when Yes is pressed, which is
                            // reported as exchange not available.
                            if (pokerService == null) {
                                showExchangeError(false);
                                return;
                            }
                            pokerService.exchange(shopProduct);
                        }
                    })
                    .create()
                    .show();

            return;
        }

        startPurchase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on each resume so amazonUserId is refreshed and any buffered receipts can be
        // recorded.
        if (isAmazon) {
            PurchasingManager.initiateGetUserIdRequest();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the bundle holds both values when the platform saves it.
        outState.putSerializable("product", selectedProduct);
        outState.putString("amazonUserId", amazonUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isAmazon) {
            // A new observer is registered on each start; it writes its results into this
            // activity's fields.
            PurchasingManager.registerObserver(new AmazonPurchaseObserver(this));
        }
    }

    /**
     * Reports Google billing results; success shows dialog 1002 and tracks analytics from the
     * selected product, picked by whether its product id contains "gold".
     */
    private class GoogleBillingObserver extends BillingObserver {

        public GoogleBillingObserver() {
            super(GetChipsActivityOld.this);
        }

        @Override
        public void onPurchaseStateChanged(BillingService.PurchaseRequest purchase, BillingConstants.ResponseCode state) {
            // A cancelled purchase and any other response code show no dialog and leave the screen
            // open.
            if (state == BillingConstants.ResponseCode.RESULT_OK) {
                showDialogSafe(1002);
                if (selectedProduct.productId.contains("gold")) {
                    PurchaseAnalytics.trackGoldPurchase(GetChipsActivityOld.this, selectedProduct);
                } else {
                    PurchaseAnalytics.trackChipsPurchase(GetChipsActivityOld.this, selectedProduct);
                }
            } else if (state == BillingConstants.ResponseCode.RESULT_USER_CANCELED) {
            }
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (!supported) {
                showDialogSafe(1003);
            }
        }
    }

    /**
     * Receives PokerService events: it keeps the service reference for tabs and exchanges, and
     * sends error, payment history and chips sync messages to the activity.
     */
    final class PokerServiceObserver extends PokerServiceListener {

        public PokerServiceObserver() {
            super(GetChipsActivityOld.this);
        }

        private void handleErrorMessage(ErrorMessage message) {
            switch (message.getErrorCode()) {
                // Code 27 opens the not-enough-chips dialog, code 28 the exchange-not-available
                // one; other codes are ignored here.
                case 27:
                    showExchangeError(true);
                    break;
                case 28:
                    showExchangeError(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSessionStarted() {
            // Covers the case where the history tab was opened before the service was ready and
            // the request was skipped.
            if (!historyLoaded && tabLayout.getSelectedIndex() == 3) {
                pokerService.requestPaymentHistory();
            }
        }

        @Override
        public void onServiceMessage(ServiceMessage message) {
            super.onServiceMessage(message);
            switch (message.getType()) {
                // The cast for each type relies on the service sending that message class for that
                // type number.
                case 1:
                    handleErrorMessage((ErrorMessage) message);
                    break;
                case 23:
                    showPaymentHistory((PaymentHistoryMessage) message);
                    break;
                case 29:
                    ChipsSyncMessage chipsSync = (ChipsSyncMessage) message;
                    // Only reason 11 counts as a finished purchase; other chips syncs are ignored
                    // here.
                    if (chipsSync.getReason() == 11) {
                        onPurchaseSucceeded();
                    }
                    break;
            }
        }

        @Override
        public void onServiceConnected(PokerService service) {
            super.onServiceConnected(service);

            // Until this runs, pokerService is null, and tab clicks and exchange confirmations
            // check for that.
            pokerService = service;
        }
    }
}
