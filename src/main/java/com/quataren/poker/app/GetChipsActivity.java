/*
 * Runs the in-app store screen: it loads the product catalog, matches the products with store
 * billing details, shows them in tabbed lists for chips, gold, pearls, gold exchange and payment
 * history, and starts purchases. Products arrive through BillingLoader in populateProducts, which
 * builds a BillingManager, waits for it to report ready, then queries product details for each
 * list before filling the adapters. A tap goes through onItemClick either to a gold exchange sent
 * over the bound PokerService or to proceedPurchase, which uses the Amazon in-app purchasing SDK
 * on Amazon builds and the BillingManager otherwise. Completed purchases are forwarded to the
 * service, and server messages from the ServiceConnector listener drive the result dialogs, the
 * exchange errors and the payment history list. The loaded, paymentHistoryLoaded and finished
 * flags coordinate the shared loading view and stop work after finish.
 */
package com.quataren.poker.app;

import platform.Platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.dialog.DialogFactory;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.quataren.poker.R;
import com.quataren.poker.model.rpc.product.Product;
import com.quataren.poker.model.rpc.product.Products;
import com.quataren.poker.model.rpc.shop.Shop;
import com.quataren.poker.model.rpc.shop.ShopProduct;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.LoadingView;
import com.quataren.poker.widget.TabLayout;

import app.client.state.LoginStore;

import app.data.cache.ShopLoader;

import app.net.BaseConnectionListener;

import analytics.AnalyticsLogger;

import app.support.AnalyticsEvent;
import app.support.NumberFormatter;

import app.wire.Message2;

import billing.BillingManager;

import app.data.remote.BillingLoader;
import app.data.remote.Callbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;

import packet.SubtypeMessage;
import packet.StatListMessage;
import packet.StatusMessage;

import adapter.PaymentHistoryAdapter;
import adapter.ProductListAdapter;

/**
 * Acts as its own list click listener, product loading callback and billing listener, so the
 * adapters, BillingLoader and BillingManager all report back to this instance.
 */
public class GetChipsActivity extends BaseActivity implements AdapterView.OnItemClickListener, Callbacks.ProductsCallback, BillingManager.BillingListener {

    /**
     * Read once when the class loads; it picks between the Amazon and Google paths in onStart,
     * onResume, proceedPurchase and the chips header text.
     */
    private static final Boolean isAmazon = Platform.isAmazonBuild();
    private static final String TAG = GetChipsActivity.class.getSimpleName();
    /**
     * Created with the no-argument constructor on the thread that builds the activity, so posted
     * runnables run on the main thread; it carries the product retry and the billing manager
     * creation.
     */
    private Handler delayedHandler = new Handler();
    private ListView chipsList;
    private ListView goldList;
    private ListView pearlList;
    private ListView paymentHistoryList;
    private ListView exchangeList;
    private BillingManager billingManager;
    private ServiceConnector serviceHelper;
    private PokerService service;
    /**
     * Product chosen last in onItemClick. It survives recreation through onSaveInstanceState, is
     * cleared when the payment terms are cancelled, and is read for analytics when a purchase
     * finishes.
     */
    private Product selectedProduct;
    /**
     * Null until onGetUserIdResponse; while it is null, Amazon receipts wait in pendingReceipts
     * and startAmazonPurchase refuses to start.
     */
    private String amazonUserId;
    private TextView headerText;
    private ViewFlipper viewFlipper;
    private TabLayout tabLayout;
    /**
     * Set once the product lists are filled; tab switches use it to decide whether the loading
     * view still shows for tabs 0 to 3.
     */
    private boolean loaded;
    /**
     * Set by finish(); populateProducts and the retry scheduled by onFailure do nothing once it is
     * true.
     */
    private boolean finished;
    private LoadingView loadingView;
    /**
     * Amazon receipts received before the user id is known, replayed by onGetUserIdResponse.
     */
    private ArrayList pendingReceipts;
    private boolean discountEnabled;
    /**
     * Zero means no logged-in user, and onCreate then finishes at once.
     */
    private int userId;
    private boolean blackPearlsMode;
    /**
     * Keeps the history tab from sending a second request after the first StatListMessage has
     * filled the list.
     */
    private boolean paymentHistoryLoaded;
    /**
     * Used by the polling executor in populateProducts to get back to the main thread before
     * touching views.
     */
    private Handler handler = new Handler();
    /**
     * Ids of every product from the last populateProducts call, handed to BillingManager.create.
     */
    private String[] productIds;
    /**
     * Starts true and is only ever set to true, so proceedPurchase goes straight to the purchase;
     * when false it opens PaymentTermsActivity first.
     */
    private boolean termsAccepted = true;

    /**
     * Called when the server sends type 29 with subtype 11; shows the thanks dialog 1002, whose
     * button finishes the activity, and logs the product name when one is selected.
     */
    public void showPurchaseResult() {
        showDialogSafely(1002);
        if (selectedProduct != null) {
            AnalyticsLogger.logProductSelected(this, selectedProduct.name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_chips);
        // Restores the pending product and the Amazon user id, so a purchase result that arrives
        // after recreation still finds them.
        if (savedInstanceState != null) {
            selectedProduct = (Product) savedInstanceState.getSerializable("product");
            amazonUserId = savedInstanceState.getString("amazonUserId");
        }

        userId = LoginStore.getInstance().getUserId(this);

        blackPearlsMode = getLaunchExtras().getBoolean("com.quataren.poker.BLACK_PEARLS", false);
        // Without a logged-in user the store cannot work, so the activity closes before any list,
        // product load or service setup.
        if (userId == 0) {
            finish();
            return;
        }

        // The get-chips button comes from the base activity and is hidden on this screen itself.
        View btn = getGetChipsButton();
        btn.setVisibility(View.GONE);

        // set discount mode
        PreferenceManager.getDefaultSharedPreferences(this).getLong("free_chips_timestamp", 0);
        // discountEnabled is forced to true, so the free-chips header text is shown on non-Amazon
        // builds and onConnected may send sendRequest28.
        discountEnabled = true;

        viewFlipper = findViewById(R.id.view_flipper);
        tabLayout = findViewById(R.id.tabs);
        // Each tab maps to a ViewFlipper child in order 0 to 4. For the four product tabs the
        // loading view follows the shared loaded flag, since populateProducts fills all product
        // lists together.
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_get_chips:
                        viewFlipper.setDisplayedChild(0);
                        if (loaded) {
                            loadingView.hide();
                        } else {
                            loadingView.show();
                        }
                        break;
                    case R.id.tab_get_gold:
                        viewFlipper.setDisplayedChild(1);
                        if (loaded) {
                            loadingView.hide();
                        } else {
                            loadingView.show();
                        }
                        break;
                    case R.id.tab_get_pearls:
                        viewFlipper.setDisplayedChild(2);
                        if (loaded) {
                            loadingView.hide();
                        } else {
                            loadingView.show();
                        }
                        break;
                    case R.id.tab_exchange:
                        viewFlipper.setDisplayedChild(3);
                        if (loaded) {
                            loadingView.hide();
                        } else {
                            loadingView.show();
                        }
                        break;
                    case R.id.tab_payment_history:
                        viewFlipper.setDisplayedChild(4);
                        // History is requested lazily on first opening and only if the service is
                        // bound. Otherwise onConnected requests it when the tab is still open.
                        if (!paymentHistoryLoaded && service != null) {
                            loadingView.show();
                            service.sendPaymentHistoryRequest();
                        } else {
                            loadingView.hide();
                        }
                        break;
                }
            }
        });
        // Pearl mode hides the chips, gold and exchange tabs and selects tab 2; normal mode hides
        // only the pearls tab. Selecting here, before products load, lets populateProducts reveal
        // the pearl list later.
        if (blackPearlsMode) {
            findViewById(R.id.tab_get_chips).setVisibility(View.GONE);
            findViewById(R.id.tab_get_gold).setVisibility(View.GONE);
            findViewById(R.id.tab_exchange).setVisibility(View.GONE);
            View getChipsButton = getGetChipsButton();
            getChipsButton.setVisibility(View.GONE);
            tabLayout.setSelectedIndex(2);
        } else {
            findViewById(R.id.tab_get_pearls).setVisibility(View.GONE);
        }

        // The chips list gets a header whose text depends on the build: Amazon payment info, or
        // the free-chips note plus general payment info. Header rows also reach onItemClick, which
        // is why it checks the item's type.
        ListView list = findViewById(R.id.list_buy_chips);
        final View header = getLayoutInflater().inflate(R.layout.list_header_buy_chips, null);
        headerText = header.findViewById(R.id.txt);
        if (isAmazon) {
            headerText.setText(R.string.payment_info_amazon);
        } else if (discountEnabled) {
            headerText.setText(getString(R.string.payment_info_free_chips) + "\n\n" + getString(R.string.payment_info));
        }

        list.setHeaderDividersEnabled(true);
        list.addHeaderView(header);
        list.setOnItemClickListener(this);
        // Lists stay invisible until populateProducts fills them and makes the one for the
        // selected tab visible.
        list.setVisibility(View.INVISIBLE);
        this.chipsList = list;

        list = findViewById(R.id.list_buy_gold);
        list.addHeaderView(getLayoutInflater().inflate(R.layout.list_header_buy_gold, null));
        list.setHeaderDividersEnabled(true);
        list.setOnItemClickListener(this);
        list.setVisibility(View.INVISIBLE);
        this.goldList = list;

        list = findViewById(R.id.list_buy_pearls);
        list.setHeaderDividersEnabled(true);
        list.setOnItemClickListener(this);
        list.setVisibility(View.INVISIBLE);
        this.pearlList = list;

        list = findViewById(R.id.list_exchange);
        list.setHeaderDividersEnabled(true);
        list.setOnItemClickListener(this);
        list.setVisibility(View.INVISIBLE);
        this.exchangeList = list;

        // Loading starts right away; the service connection is created afterwards, so products
        // load without waiting for the service.
        loadingView = findViewById(R.id.loading_view);
        loadingView.show();
        loadProducts();

        list = findViewById(R.id.list_payment_history);
        paymentHistoryList = list;

        // ServiceConnector binds PokerService; the bound instance reaches this activity through
        // ServiceEventListener.onServiceBound, and the binding is released in onDestroy.
        serviceHelper = new ServiceConnector(this, new ServiceEventListener());
    }

    /**
     * Managed dialogs shown through showDialogSafely: 1002 is the payment thanks dialog and 1003
     * the billing-not-supported dialog, and both finish the activity when their button is pressed.
     * Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1002:
                return DialogFactory.createPaymentThanksDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            case 1003:
                return DialogFactory.createBillingNotSupportedDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // serviceHelper is null when onCreate returned early for a missing user, so the check
        // keeps onDestroy working in that case.
        if (serviceHelper != null) {
            serviceHelper.unbind();
        }
    }

    /**
     * Header rows and any item that is not a Product are ignored. On the exchange tab (index 3) a
     * tap becomes a gold exchange paid with chips; every other tab starts a real-money purchase
     * through proceedPurchase.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        if (!(item instanceof Product)) return;

        Product product = (Product) item;
        selectedProduct = product;

        if (tabLayout.getSelectedIndex() == 3) {
            // The exchange needs the cached shop. A missing shop, or no gold shop product whose
            // params equal the product quantity, shows the exchange-not-available dialog; for
            // example a product with quantity 500 matches the first shop product with params 500.
            Shop shop = ShopLoader.getShop(this);
            if (shop == null) {
                showExchangeErrorDialog(false);
                return;
            }
            ShopProduct sp = null;
            for (ShopProduct current : shop.getGoldProducts()) {
                if (current.params == product.quantity) {
                    sp = current;
                    break;
                }
            }
            if (sp == null) {
                showExchangeErrorDialog(false);
                return;
            }
            final ShopProduct match = sp;
            // The confirmation shows the chip price formatted by NumberFormatter together with the
            // product name. Only Yes sends the purchase, and it checks the service first because
            // the field stays null until the service is bound.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_exchange_gold)
                    .setMessage(getString(R.string.dialog_message_exchange_gold_format,
                            NumberFormatter.getInstance().format(product.priceChips, 1), product.name))
                    .setNegativeButton(R.string.dialog_btn_no, null)
                    .setPositiveButton(R.string.dialog_btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (service == null) {
                                showExchangeErrorDialog(false);
                                return;
                            }
                            service.sendShopPurchase(match);
                        }
                    })
                    .create()
                    .show();
            return;
        }

        proceedPurchase();
    }

    /**
     * On Amazon builds a new PurchasingObserver is registered on each start, so purchase callbacks
     * reach this activity instance.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isAmazon) {
            PurchasingManager.registerObserver(new PurchasingObserver(this));
        }
    }

    /**
     * Each failure schedules one retry of the product load after 2 seconds, unless the activity
     * has finished.
     */
    @Override
    public void onFailure() {
        if (finished) {
            return;
        }
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProducts();
            }
        }, 2000);
    }

    /**
     * Logs the purchase for analytics, then forwards the raw purchase JSON and signature to the
     * service. The logging is wrapped in try blocks, so JSON or analytics errors do not stop the
     * receipt from being sent.
     */
    @Override
    public void onPurchaseCompleted(Purchase result) {
        try {
            if (selectedProduct != null) {
                double freeChipsPct = selectedProduct.freeChipsPercent;
                int quantity = selectedProduct.quantity;

                try {
                    // productId and quantity come from the store's purchase JSON; a missing key
                    // throws, and the event is skipped without notice.
                    JSONObject jsonObject = new JSONObject(result.getOriginalJson());
                    String productId = jsonObject.getString("productId");
                    int quantity2 = jsonObject.getInt("quantity");

                    JSONObject obj = new JSONObject();
                    obj.put("productId", productId);
                    obj.put("quantity", quantity2);
                    obj.put("product", selectedProduct);
                    crossPromo.log(AnalyticsEvent.purchase_completed.getValue(), obj);
                } catch (Exception e) {
                }
            } else {
                // Without a selected product the event is still logged, with placeholder values
                // for all three fields.
                JSONObject obj = new JSONObject();
                obj.put("productId", "--");
                obj.put("quantity", "--");
                obj.put("product", "--");
                crossPromo.log(AnalyticsEvent.purchase_completed.getValue(), obj);
            }
        } catch (Exception e) {
            // logging failures are ignored
        }
        sendReceiptToService(result.getOriginalJson(), result.getSignature());
    }

    /**
     * BillingLoader's success callback; the result is cast to Products, which populateProducts
     * expects.
     */
    @Override
    public void onResult(Object result) {
        populateProducts((Products) result);
    }

    /**
     * Asks the Amazon SDK for the user id on each resume, so amazonUserId is refreshed and queued
     * receipts are sent when the response arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isAmazon) {
            PurchasingManager.initiateGetUserIdRequest();
        }

    }

    /**
     * Stores the two values that onCreate restores; the Product is saved as a Serializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("product", selectedProduct);
        outState.putString("amazonUserId", amazonUserId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Receives Amazon in-app purchasing callbacks and turns receipts into verification requests,
     * buffering them until the user id is known.
     */
    private class PurchasingObserver extends BasePurchasingObserver {

        public PurchasingObserver(Context c) {
            super(c);
        }

        // Queues the receipt until the Amazon user id is known, otherwise sends it on
        private void processReceipt(Receipt receipt) {
            if (amazonUserId == null) {
                if (pendingReceipts == null) {
                    pendingReceipts = new ArrayList();
                }
                pendingReceipts.add(receipt);
            } else {
                // ReceiptSender receives the purchase token, not the SKU, together with the Amazon
                // user id.
                String productId = receipt.getPurchaseToken();
                verify.ReceiptSender.sendReceipt(GetChipsActivity.this, amazonUserId, productId);
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse event) {
            switch (event.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    final Receipt receipt = event.getReceipt();
                    processReceipt(receipt);
                    showDialogSafely(1002);
                    if (event.getReceipt().getSku().contains("gold")) {
                        AnalyticsLogger.logGoldPurchase(GetChipsActivity.this, selectedProduct);
                    } else {
                        AnalyticsLogger.logChipsPurchase(GetChipsActivity.this, selectedProduct);
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse event) {
            super.onPurchaseUpdatesResponse(event);
            for (Receipt receipt : event.getReceipts()) {
                processReceipt(receipt);
            }
        }

        @Override
        public void onGetUserIdResponse(GetUserIdResponse response) {
            super.onGetUserIdResponse(response);
            // Once the id arrives, the queued receipts are replayed. The loop runs over a copy
            // because processReceipt adds to pendingReceipts again when the id is still null,
            // which would change the list while it is being iterated.
            amazonUserId = response.getUserId();

            if (pendingReceipts != null) {
                for (Receipt pending : new ArrayList<Receipt>(pendingReceipts)) {
                    processReceipt(pending);
                }
            }
        }

        @Override
        public void onSdkAvailable(boolean isTestMode) {
            PurchasingManager.initiateGetUserIdRequest();
        }
    }

    /**
     * Reacts to PokerService connection events and server messages on behalf of the activity.
     */
    final class ServiceEventListener extends BaseConnectionListener {

        public ServiceEventListener() {
            super(GetChipsActivity.this);
        }

        @Override
        public void onConnected() {
            if (discountEnabled && service != null) {
                Log.d(TAG, "sendBuyWithDiscount");
                service.sendRequest28();
            } else {
                Log.d(TAG, "not calling sendBuyWithDiscount, dfc=" + discountEnabled);
            }
            if (!paymentHistoryLoaded && tabLayout.getSelectedIndex() == 4) {
                service.sendPaymentHistoryRequest();
            }
        }

        @Override
        public void onMessage(Message2 message) {
            super.onMessage(message);
            switch (message.getType()) {
                case 1: {
                    StatusMessage statusMessage = (StatusMessage) message;
                    showErrorDialog(statusMessage);
                    break;
                }
                case 29: {
                    SubtypeMessage genMessage = (SubtypeMessage) message;
                    if (genMessage.getSubtype() == 11) {
                        showPurchaseResult();
                    }
                    break;
                }
                case 23: {
                    showPaymentHistory((StatListMessage) message);
                    break;
                }
            }
        }

        @Override
        public void onServiceBound(PokerService service) {
            super.onServiceBound(service);
            GetChipsActivity.this.service = service;
        }

        /**
         * Level 27 shows the not-enough-chips dialog and level 28 the exchange-not-available
         * dialog; other levels show nothing.
         */
        private void showErrorDialog(StatusMessage statusMessage) {
            switch (statusMessage.getLevel()) {
                case 27:
                    showExchangeErrorDialog(true);
                    break;
                case 28:
                    showExchangeErrorDialog(false);
                    break;
            }
        }
    }

    /**
     * chips picks the not-enough-chips texts when true and the exchange-not-available texts when
     * false.
     */
    public void showExchangeErrorDialog(boolean chips) {
        AlertDialog dialog = new AlertDialog.Builder(GetChipsActivity.this)
                .setTitle(chips ? R.string.dialog_title_not_enough_chips
                        : R.string.dialog_title_exchange_not_available)
                .setMessage(chips ? R.string.dialog_message_not_enough_chips_exchange
                        : R.string.dialog_message_exchange_not_available)
                .setNeutralButton(R.string.dialog_btn_ok, null)
                .create();
        showDialogSafely(dialog);
    }

    /**
     * Records all product ids, then on delayedHandler creates the BillingManager and polls its
     * ready flag every 300 ms on a single-thread scheduler. When it is ready, it posts back to the
     * main thread, queries details for chips, gold and pearls, fills the four lists and reveals
     * the one for the current tab.
     */
    public void populateProducts(final Products products) {
        if (finished) return;

        // createBillingManager reads the productIds field, so the field must be set before the
        // posted runnable runs.
        String[] productIds = new String[products.products.length];
        for (int i = 0; i < productIds.length; i++) {
            productIds[i] = products.products[i].productId;
        }
        GetChipsActivity.this.productIds = productIds;
        delayedHandler.post(new Runnable() {
            @Override
            public void run() {
                GetChipsActivity.this.billingManager = createBillingManager();
                if (products.isCampaign() && !TextUtils.isEmpty(products.infoText)) {
                }

                // polls until the billing client is ready, then fills the product lists
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                // The check runs off the main thread, so the view work is posted through handler.
                // The executor is shut down after the first ready tick, so the lists are filled
                // once per populateProducts call.
                executor.scheduleAtFixedRate(() -> {
                    if (billingManager.ready) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<ProductDetails> productDetailsChips = null;
                                List<ProductDetails> productDetailsGold = null;
                                List<ProductDetails> productDetailsPearls = null;
                                // Each get waits for its query before the next one starts; if one
                                // throws, that list and the later ones keep null details and their
                                // adapters receive null.
                                try {
                                    productDetailsChips = queryProductDetails(products.getChipsProducts()).get();
                                    productDetailsGold = queryProductDetails(products.getGoldProducts()).get();
                                    productDetailsPearls = queryProductDetails(products.getPearlProducts()).get();
                                } catch (Exception e) {
                                    System.err.println("Error retrieving the future result: " + e.getMessage());
                                }
                                chipsList.setAdapter(new ProductListAdapter(GetChipsActivity.this, products.getChipsProducts(), false, true, productDetailsChips));
                                goldList.setAdapter(new ProductListAdapter(GetChipsActivity.this, products.getGoldProducts(), false, false, productDetailsGold));
                                // The exchange list reuses the gold products and gold details; it
                                // differs from the gold list only in the third argument being
                                // true.
                                exchangeList.setAdapter(new ProductListAdapter(GetChipsActivity.this, products.getGoldProducts(), true, false, productDetailsGold));
                                pearlList.setAdapter(new ProductListAdapter(GetChipsActivity.this, products.getPearlProducts(), false, false, productDetailsPearls));
                                switch (tabLayout.getSelectedIndex()) {
                                    case 0:
                                        chipsList.setVisibility(View.VISIBLE);
                                        break;

                                    case 1:
                                        goldList.setVisibility(View.VISIBLE);
                                        break;

                                    case 2:
                                        pearlList.setVisibility(View.VISIBLE);
                                        break;

                                    case 3:
                                        exchangeList.setVisibility(View.VISIBLE);
                                        break;
                                }

                                // loaded tells later tab switches that the product lists are
                                // ready.
                                loaded = true;
                                // The spinner is hidden for tabs 0–3 here. The history tab hides it
                                // on its own path or when the tab is switched.
                                if (tabLayout.getSelectedIndex() == 0 || tabLayout.getSelectedIndex() == 1 ||
                                        tabLayout.getSelectedIndex() == 2 || tabLayout.getSelectedIndex() == 3) {
                                    loadingView.hide();
                                }
                            }
                        });
                        executor.shutdown();
                    } else {
                        System.out.println("Condition is false. Checking again...");
                    }
                }, 0, 300, TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * Binds PokerService through the application context, so the binding is not tied to this
     * activity, and passes the purchase JSON and signature to the service's sendFriendRequest once
     * connected.
     */
    private void sendReceiptToService(final String orderId, final String signature) {
        final Context c = getApplicationContext();
        c.bindService(new Intent(c, PokerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PokerService.LocalBinder binder = (PokerService.LocalBinder) service;
                binder.getService().sendFriendRequest(orderId, signature);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);
    }

    /**
     * The same id array goes into two argument positions with null between them, and this activity
     * is the listener for billing events.
     */
    private BillingManager createBillingManager() {
        String[] productIdsNotNull = productIds;
        return BillingManager.create(getApplication(), productIdsNotNull, null, productIdsNotNull, this);
    }

    /**
     * Request code 1 is the one onActivityResult matches.
     */
    protected void openPaymentTerms() {
        Intent intent = new Intent(this, PaymentTermsActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * finished is set after super.finish, so later product callbacks and retries are dropped;
     * onCreate's early finish for a missing user sets it as well.
     */
    @Override
    public void finish() {
        super.finish();
        finished = true;
    }

    /**
     * Accepting the terms continues the purchase of selectedProduct; cancelling drops the
     * selection. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    termsAccepted = true;
                    proceedPurchase();
                    break;
                case Activity.RESULT_CANCELED:
                    selectedProduct = null;
                    break;
            }
        }
    }

    /**
     * Builds an in-app product query on a new thread and completes the future from the billing
     * client's callback with the returned details, whatever the BillingResult code is. A failure
     * while building or sending the query completes the future exceptionally, which
     * populateProducts sees through get.
     */
    private CompletableFuture<List<ProductDetails>> queryProductDetails(List<Product> productList) {
        CompletableFuture<List<ProductDetails>> future = new CompletableFuture<>();

        new Thread(() -> {
            try {
                // Every product is queried with the type "inapp", keyed by its productId.
                List<QueryProductDetailsParams.Product> productDetails = productList.stream()
                        .map(product -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(product.productId)
                                .setProductType("inapp")
                                .build())
                        .collect(Collectors.toList());

                QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productDetails)
                        .build();

                billingManager.client.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> result) {
                        future.complete(result);
                    }
                });
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        }).start();

        return future;
    }

    /**
     * Shared entry point for a real-money purchase, reached after a tap or after the terms are
     * accepted; with no selected product it does nothing.
     */
    private void proceedPurchase() {
        if (!termsAccepted) {
            openPaymentTerms();
            return;
        }
        if (selectedProduct == null) return;

        // special treatment for Amazon
        if (isAmazon) {
            startAmazonPurchase(selectedProduct);
            return;
        }
        startGooglePurchase(selectedProduct);
    }

    private void startAmazonPurchase(Product product) {
        // Without an Amazon user id the purchase is refused with the billing-not-supported dialog
        // 1003.
        if (TextUtils.isEmpty(amazonUserId)) {
            Log.e(TAG, "mAmazonUserId is empty");
            showDialogSafely(1003);
            return;
        }

        String sku = product.productId;
        // The result arrives later in PurchasingObserver.onPurchaseResponse.
        PurchasingManager.initiatePurchaseRequest(sku);
    }

    private void startGooglePurchase(Product product) {
        String sku = product.productId;
        // A false result from startPurchase shows dialog 1003; a completed purchase is reported
        // later through onPurchaseCompleted.
        if (!billingManager.startPurchase(this, sku)) {
            showDialogSafely(1003);
        }
    }

    private void loadProducts() {
        // Success arrives in onResult and failure in onFailure, both on this activity.
        BillingLoader.loadProducts(this, true, this);
    }

    /**
     * Fills the history list and marks it loaded, so the tab stops requesting it; the spinner is
     * hidden only while the history tab is showing.
     */
    private void showPaymentHistory(StatListMessage statListMessage) {
        paymentHistoryList.setAdapter(new PaymentHistoryAdapter(this, statListMessage.getItems()));
        paymentHistoryLoaded = true;
        if (tabLayout.getSelectedIndex() == 4) {
            loadingView.hide();
        }
    }
}
