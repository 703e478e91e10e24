/*
 * Shows a non-cancelable offer dialog whose buy button displays a struck-through leading price and
 * a trailing price, and whose bonus button becomes active once store prices have loaded. The
 * constructor lays out the views and asks BillingLoader for the product list. onResult passes that
 * list to handleProducts, which records the chip product ids and posts a PurchasePoller. The
 * poller builds a billing session and waits for it to be ready; PollCheck then queries product
 * details, writes both prices back through the static accessors, redraws the buttons and sets
 * offerReady. onFailure retries the load every 2 seconds until dismiss sets closing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.quataren.poker.R;
import com.quataren.poker.app.BaseActivity;
import com.quataren.poker.model.rpc.product.Product;
import com.quataren.poker.model.rpc.product.Products;
import com.quataren.poker.service.CustomTypefaceSpan;

import billing.BillingManager;
import app.data.remote.BillingLoader;
import app.data.remote.Callbacks;
import app.support.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class DailyBonusDialog extends Dialog implements View.OnClickListener, Callbacks.ProductsCallback {
    public interface Callback {
        void onBillingReady(BillingManager billingManager);
        void onClose();
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the dialog. PurchasePoller posts PollCheck through it, so the price and
     * button updates run on that thread.
     */
    private Handler mainHandler = new Handler();
    private Callback callback;
    private BaseActivity activity;
    private BillingManager billingSession;
    private BillingManager.BillingListener billingListener;
    /**
     * Stays empty until the first handleProducts call with a non-empty chips list fills it.
     * collectProductIds reads it when a billing session is built.
     */
    private String[] productIds = {};
    private List chipsProducts;
    /**
     * Default prices are displayed until PollCheck replaces them with formatted store prices.
     * offerPrice is the struck-through leading part of the buy button, and chipsPrice is the
     * trailing part.
     */
    private String chipsPrice = "$3,99";
    private String offerPrice = "$19,99";
    /**
     * Set to true only by PollCheck, after prices are loaded. onClick ignores bonus button taps
     * until then, and PollCheck skips its work once it is true.
     */
    private boolean offerReady = false;
    private String offerProductId = "com.quataren.poker.chips.welcome.offer.1000k";
    /**
     * Set by dismiss. onFailure checks it before scheduling another retry.
     */
    private boolean closing;
    /**
     * Posts both the PurchasePoller and the delayed retries. It is separate from mainHandler, but
     * both are created on the same thread.
     */
    private Handler handler = new Handler();

    private void bindCloseButton() {
        ImageView close = findViewById(R.id.daily_close_image);
        close.setOnClickListener(this);
    }

    /**
     * The buy button is drawn in its loading state first: the text is hidden and the spinner is
     * visible until PollCheck redraws it with loading set to false.
     */
    private void bindViews() {
        showBuyButton(true);
        styleTitle();
        bindCloseButton();
        bindBonusButton();
    }

    private void bindBonusButton() {
        TextView view = findViewById(R.id.get_daily_bonus_button);
        view.setOnClickListener(this);
    }

    /**
     * Text alpha is 153 of 255 (about 60%) while the bonus is not ready, and 255 once PollCheck
     * calls this with true.
     */
    private void styleBonusButton(Boolean isReady) {
        TextView view = findViewById(R.id.get_daily_bonus_button);
        String text = activity.getString(R.string.banner_get_chips_btn);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.argb(isReady ? 255 : 153, 255, 255, 255)),
                0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
    }

    private void styleTitle() {
        TextView view = findViewById(R.id.daily_bonus_title);
        String title = activity.getString(R.string.daily_super_bonus_title);
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.roboto_bold);
        spannableString.setSpan(
                new CustomTypefaceSpan("", typeface),
                0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        view.setText(spannableString);
    }

    /**
     * The order matters. setContentView must run before any findViewById, and activity must be set
     * before styleBonusButton and bindViews, because both call activity.getString. The dialog
     * therefore relies on the context being a BaseActivity. callback is assigned last, so it is
     * only used later, by clicks.
     */
    public DailyBonusDialog(Context context, Callback callback) {
        super(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.crossPromo.logEvent(AnalyticsEvent.daily_offer_screen_shown.getValue());
        }
        if (context instanceof BillingManager.BillingListener) {
            billingListener = (BillingManager.BillingListener) context;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout supply its own frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back presses and outside touches cannot close the dialog; only the close image does,
        // through the Callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.daily_super_bonus_layout);
        styleBonusButton(false);
        registerBilling();
        bindViews();
        this.callback = callback;
    }

    private void registerBilling() {
        BillingLoader.loadProducts(getContext(), true, this);
    }


    /**
     * Copies the chip ids and appends the offer id. For example, ids [a, b] give [a, b, offer].
     * Before handleProducts has run, the result is only [offer].
     */
    private String[] collectProductIds() {
        List<String> list = new ArrayList<>(Arrays.asList(productIds));
        list.add(offerProductId);
        return list.toArray(new String[0]);
    }

    /**
     * Calls collectProductIds twice, so each of the two id arguments gets its own array.
     */
    private BillingManager createBillingSession() {
        return BillingManager.create(activity.getApplication(), collectProductIds(), null, collectProductIds(), billingListener);
    }

    /**
     * Builds one in-app product entry per id on a new thread and starts the asynchronous query.
     * DetailsResponseForwarder completes the returned future with the result list. If building the
     * request or calling the client throws (for example, when billingSession is still null), the
     * future completes exceptionally instead. PollCheck blocks on it with get().
     */
    private CompletableFuture queryProductDetails(List productIds) {
        CompletableFuture future = new CompletableFuture();
        (new Thread(() -> {
            try {
                List<QueryProductDetailsParams.Product> productList = (List)productIds.stream().map((productId) -> QueryProductDetailsParams.Product.newBuilder().setProductId((String) productId).setProductType("inapp").build()).collect(Collectors.toList());
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                this.billingSession.client.queryProductDetailsAsync(queryProductDetailsParams, new DetailsResponseForwarder(this, future));
            } catch (Exception e) {
                future.completeExceptionally(e);
            }

        })).start();
        return future;
    }

    /**
     * Same as queryProductDetails, except the ids are read from each Product's productId and the
     * response goes to DetailsResponseHandler.
     */
    private CompletableFuture queryProductDetailsFromProducts(List products) {
        CompletableFuture future = new CompletableFuture();
        (new Thread(() -> {
            try {
                List<QueryProductDetailsParams.Product> productList = (List)products.stream().map((product) -> QueryProductDetailsParams.Product.newBuilder().setProductId(((Product) product).productId).setProductType("inapp").build()).collect(Collectors.toList());
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                this.billingSession.client.queryProductDetailsAsync(queryProductDetailsParams, new DetailsResponseHandler(this, future));
            } catch (Exception e) {
                future.completeExceptionally(e);
            }

        })).start();
        return future;
    }

    /**
     * The label is offerPrice + " " + save text + " " + chipsPrice. With the defaults and a save
     * text S, that is "$19,99 S $3,99". The first 6 characters are struck through, drawn at 60%
     * alpha and set in roboto_bold; the rest uses roboto_black. The click listener is re-attached
     * on every redraw.
     */
    private void showBuyButton(Boolean loading) {
        Button button = findViewById(R.id.daily_bonus_round_button);
        ProgressBar buttonProgress = findViewById(R.id.daily_bonus_button_progress);
        String price = offerPrice;
        String save = activity.getString(R.string.banner_get_chips_price);
        String priceSuffix = " " + save + " " + chipsPrice;
        String text = price + priceSuffix;
        SpannableString spannableString = new SpannableString(text);

        Typeface priceFont = ResourcesCompat.getFont(getContext(), R.font.roboto_bold);
        Typeface saveFile = ResourcesCompat.getFont(getContext(), R.font.roboto_black);

        StrikethroughSpan strike = new StrikethroughSpan();
        spannableString.setSpan(strike, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.argb(153 , 255, 255, 255)),
                0, price.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A fully transparent color span over the whole label hides the text while the progress
        // bar is shown in its place.
        if (loading) {
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.argb(0, 255, 255, 255)),
                    0,
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

        }
        spannableString.setSpan(new CustomTypefaceSpan("", priceFont), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomTypefaceSpan("", saveFile), price.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // INVISIBLE keeps the spinner's layout space, so the button does not shift when loading
        // ends.
        buttonProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        button.setText(spannableString);
        button.setOnClickListener(this);
    }

    /**
     * Close only calls onClose; dismissing is left to the Callback. The buy and bonus buttons
     * share the second branch only when their ids match, so taps on the round buy button fall
     * through both branches. A bonus tap creates a fresh session for just the offer id and hands
     * it to the Callback, but only once offerReady is set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.daily_close_image) {
            callback.onClose();
        } else if (id == R.id.get_daily_bonus_button) {
            if (offerReady) {
                BillingManager billingSession = BillingManager.create(activity.getApplication(), new String[] {offerProductId}, null, new String[] {offerProductId}, billingListener);
                callback.onBillingReady(billingSession);
            }
        }
    }

    /**
     * The result must be a Products instance; the cast throws for anything else.
     */
    @Override
    public void onResult(Object result) {
        handleProducts((Products) result);
    }

    /**
     * Retries the product load 2 seconds after a failure. It keeps retrying until dismiss has set
     * closing. A retry already posted before dismiss still runs.
     */
    @Override
    public void onFailure() {
        if (closing) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryRegisterBilling(DailyBonusDialog.this);
            }
        }, 2000);
    }

    /**
     * closing is set before the dialog closes, so a failure arriving afterwards schedules no
     * further retry.
     */
    @Override
    public void dismiss() {
        closing = true;
        super.dismiss();
    }

    /**
     * The ids are captured only while productIds is empty, so later calls keep the first list. If
     * the first list has no chips products, the next call tries again. Every call posts a new
     * PurchasePoller, even when the ids are already known.
     */
    public void handleProducts(Products products) {
        if (productIds.length == 0) {
            chipsProducts = products.getChipsProducts();
            int cnt = products.getChipsProducts().size();
            String[] ids = new String[cnt];
            for (int i = 0; i < cnt; i++) {
                ids[i] = ((Product) products.getChipsProducts().get(i)).productId;
            }
            productIds = ids;
        }
        handler.post(new PurchasePoller(this, products));
    }

    /**
     * These static package-level accessors let PurchasePoller and PollCheck read and change the
     * dialog's private state and call its private methods.
     */
    static Handler getMainHandler(DailyBonusDialog dialog) {
        return dialog.mainHandler;
    }

    static BillingManager buildBillingSession(DailyBonusDialog dialog) {
        return dialog.createBillingSession();
    }

    static BillingManager getBillingSession(DailyBonusDialog dialog) {
        return dialog.billingSession;
    }

    static void setBillingSession(DailyBonusDialog dialog, BillingManager billingSession) {
        dialog.billingSession = billingSession;
    }

    static CompletableFuture fetchProductDetailsFromProducts(DailyBonusDialog dialog, List products) {
        return dialog.queryProductDetailsFromProducts(products);
    }

    static CompletableFuture fetchProductDetails(DailyBonusDialog dialog, List productIds) {
        return dialog.queryProductDetails(productIds);
    }

    static void setOfferPrice(DailyBonusDialog dialog, String price) {
        dialog.offerPrice = price;
    }

    static void setChipsPrice(DailyBonusDialog dialog, String price) {
        dialog.chipsPrice = price;
    }

    static boolean isOfferReady(DailyBonusDialog dialog) {
        return dialog.offerReady;
    }

    static void setOfferReady(DailyBonusDialog dialog, boolean ready) {
        dialog.offerReady = ready;
    }

    static String getOfferProductId(DailyBonusDialog dialog) {
        return dialog.offerProductId;
    }

    static void updateBuyButton(DailyBonusDialog dialog, Boolean loading) {
        dialog.showBuyButton(loading);
    }

    static void updateBonusButton(DailyBonusDialog dialog, Boolean isReady) {
        dialog.styleBonusButton(isReady);
    }

    static void retryRegisterBilling(DailyBonusDialog dialog) {
        dialog.registerBilling();
    }

}
