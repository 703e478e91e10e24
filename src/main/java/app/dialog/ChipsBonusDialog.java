/*
 * Shows a non-cancellable special-offer dialog whose buy button waits on store prices before it
 * can be used. The constructor starts a product load through BillingLoader; each failure schedules
 * another load two seconds later until dismiss sets finished, and a result goes to showProducts,
 * which records the chip product ids and posts an OfferPollTask. That task builds purchaseFlow and
 * polls until billing is ready. OfferPriceUpdate then fills offerPrice and fullPrice through the
 * two query methods, redraws the price button and sets offerAvailable. Only after that does the
 * get-chips button hand a BillingManager for the offer product to the callback.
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
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.quataren.poker.R;
import com.quataren.poker.app.BaseActivity;
import com.quataren.poker.model.rpc.product.Product;
import com.quataren.poker.model.rpc.product.Products;
import com.quataren.poker.service.CustomTypefaceSpan;

import app.support.AnalyticsEvent;

import billing.BillingManager;

import app.data.remote.BillingLoader;
import app.data.remote.Callbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class ChipsBonusDialog extends Dialog implements View.OnClickListener, Callbacks.ProductsCallback {
    private ChipsBonusCallback listener;
    private BaseActivity activity;
    /**
     * Created with the constructing thread's looper; OfferPollTask posts OfferPriceUpdate here, so
     * the price fields and button views are changed on that thread.
     */
    Handler handler = new Handler();
    /**
     * Empty until the first showProducts call fills it, and that emptiness is also the guard that
     * keeps later results from replacing the ids.
     */
    private String[] chipsProductIds = {};
    private List chipsProducts;
    private BillingManager.BillingListener purchaseListener;
    /**
     * Assigned by OfferPollTask; both query methods read its client, so they must not run before
     * that task has set it.
     */
    BillingManager purchaseFlow;
    /**
     * Initial text for the two prices. OfferPriceUpdate overwrites both with formatted store
     * prices, and updateBuyButton draws offerPrice struck through, followed by fullPrice.
     */
    String fullPrice = "$9,99";
    String offerPrice = "$24,99";
    /**
     * Becomes true only once OfferPriceUpdate has loaded prices. It gates purchases in onClick and
     * makes later queued price updates skip their queries.
     */
    boolean offerAvailable = false;

    /**
     * Appended to the chip ids for the purchase flow and queried alone for fullPrice. It is the
     * only product that the get-chips button buys.
     */
    String offerProductId = "com.quataren.poker.chips.special.offer.1600k";

    /**
     * onFailure reads this flag, and it stops the reload retries once set.
     */
    private boolean finished;
    private Handler uiHandler = new Handler();

    public ChipsBonusDialog(Context context, ChipsBonusCallback listener) {
        super(context);
        // setGetChipsButtonText, setTitleText and updateBuyButton read strings through activity,
        // so the constructor requires a BaseActivity context.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.crossPromo.logEvent(AnalyticsEvent.special_offer_screen_shown.getValue());
        }
        // With any other context, purchaseListener stays null, and that null is passed to every
        // BillingManager created here.
        if (context instanceof BillingManager.BillingListener) {
            purchaseListener = (BillingManager.BillingListener) context;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside taps are ignored; the close image reports to the callback
        // instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.custom_chips_bonus_layout);
        // Starts the get-chips label at 60% opacity until the offer prices have loaded.
        setGetChipsButtonText(false);
        connectBilling();
        bindViews();
        this.listener = listener;
    }

    private void bindCloseButton() {
        ImageView closeButton = findViewById(R.id.close_image);
        closeButton.setOnClickListener(this);
    }

    private void bindViews() {
        // Passing true hides the price text behind the progress bar until OfferPriceUpdate calls
        // this again with false.
        updateBuyButton(true);
        setTitleText();
        bindCloseButton();
        bindGetChipsButton();
    }

    private void bindGetChipsButton() {
        TextView getChipsButton = findViewById(R.id.get_chips_button);
        getChipsButton.setOnClickListener(this);
    }
    /**
     * Rebuilds the label on each call. Enabled gives alpha 255, otherwise (int)(255 * 0.6) = 153,
     * applied as a white span over the whole text.
     */
    void setGetChipsButtonText(Boolean enabled){
        TextView getChipsButton = findViewById(R.id.get_chips_button);
        String getChipsText = activity.getString(R.string.banner_get_chips_btn);

        SpannableString spannableString = new SpannableString(getChipsText);

        int alphaValue = enabled ? 255 : (int) (255 * 0.6);

        spannableString.setSpan(new ForegroundColorSpan(Color.argb(alphaValue, 255, 255, 255)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getChipsButton.setText(spannableString);
    }

    private void setTitleText() {
        // Uses the appcompat alertTitle id, so the layout must hold a TextView with that id.
        TextView alertTitle = findViewById(androidx.appcompat.R.id.alertTitle);
        String title = activity.getString(R.string.banner_get_chips_title);
        SpannableString spannableTitle = new SpannableString(title);
        Typeface boldFont = ResourcesCompat.getFont(getContext(), R.font.roboto_bold);
        spannableTitle.setSpan(new CustomTypefaceSpan("", boldFont), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertTitle.setText(spannableTitle);
    }


    private void connectBilling() {
        // Results arrive in onResult or onFailure.
        BillingLoader.loadProducts(getContext(), true, this);
    }

    /**
     * Copies the chip ids and appends offerProductId, so {a, b} becomes {a, b, offer}. While no
     * chip ids are known yet, the result holds the offer id alone.
     */
    private String[] buildProductIds() {
        List<String> list = new ArrayList<>(Arrays.asList(chipsProductIds));
        list.add(offerProductId);
        return list.toArray(new String[0]);
    }

    /**
     * Passes the chip and offer ids in both id slots of BillingManager.create, with null between
     * them, and attaches purchaseListener.
     */
    BillingManager createPurchaseFlowInstance() {
        BillingManager[] flow = new BillingManager[1];
        flow[0] = BillingManager.create(activity.getApplication(), buildProductIds(), null, buildProductIds(), purchaseListener);
        return flow[0];
    }

    /**
     * Builds the request on a new thread and returns at once. The future completes with the list
     * QueryDetailsListener receives, or exceptionally if building the request or reading
     * purchaseFlow throws. Callers block on get, so they wait for the store reply.
     */
    CompletableFuture queryDetailsByIds(List productIds) {
        CompletableFuture future = new CompletableFuture();
        new Thread(() -> {
            try {
                // Every id is queried as a one-time in-app product.
                List<QueryProductDetailsParams.Product> productList = (List<QueryProductDetailsParams.Product>) productIds.stream()
                        .map((string) -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId((String) string)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                        )
                        .collect(Collectors.toList());

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                purchaseFlow.client.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new QueryDetailsListener(this, future));
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        }).start();

        return future;
    }

    /**
     * Works like queryDetailsByIds but takes Product objects and queries their productId fields;
     * completion goes through ProductDetailsListener.
     */
    CompletableFuture queryDetailsFromProducts(List productIds){
        CompletableFuture future = new CompletableFuture();
        new Thread(() -> {
            try {
                List<QueryProductDetailsParams.Product> productList = (List<QueryProductDetailsParams.Product>) productIds.stream()
                        .map((product) -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(((Product) product).productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                        )
                        .collect(Collectors.toList());

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                purchaseFlow.client.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsListener(this, future));
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        }).start();

        return future;
    }

    /**
     * Builds the text as offerPrice, then the price label, then fullPrice. With the initial
     * values, "$24,99" fills characters 0 to 6 and is struck through, 60% white and bold; the
     * rest, from 6 to the end, uses the black font.
     */
    void updateBuyButton(Boolean specialOffer) {
        Button button = findViewById(R.id.roundedButton);
        ProgressBar buttonProgress = findViewById(R.id.button_progress);
        String priceText = this.offerPrice;
        String priceForText = " " + activity.getString(R.string.banner_get_chips_price) + " " + fullPrice;

        SpannableString spannableString = new SpannableString(priceText + priceForText);
        Typeface boldFont = ResourcesCompat.getFont(getContext(), R.font.roboto_bold);
        Typeface blackFont = ResourcesCompat.getFont(getContext(), R.font.roboto_black);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spannableString.setSpan(strikethroughSpan, 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.argb(153, 255, 255, 255)), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // While prices are loading the text is hidden and the progress bar shows instead
        if (specialOffer) {
            spannableString.setSpan(new ForegroundColorSpan(Color.argb(0, 255, 255, 255)), 0, ((priceText + priceForText)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableString.setSpan(new CustomTypefaceSpan("", boldFont), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomTypefaceSpan("", blackFont), priceText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buttonProgress.setVisibility(specialOffer ? View.VISIBLE : View.INVISIBLE);
        button.setText(spannableString);
        // The price button also gets this listener, but its id matches no case in onClick, so
        // clicks on it do nothing.
        button.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_image:
                listener.onCloseRequested();
                break;
            case R.id.get_chips_button:
                // Taps before the prices have loaded are ignored.
                if (offerAvailable) {
                    BillingManager[] client = new BillingManager[1];
                    String[] id = new String[]{offerProductId};
                    String[] emptyId = new String[]{offerProductId};
                    // Each tap creates a fresh BillingManager for the offer id alone and hands it
                    // to the callback.
                    client[0] = BillingManager.create(activity.getApplication(), emptyId, null, id, purchaseListener);
                    listener.onBuyRequested(client[0]);
                }
                break;
        }
    }

    @Override
    public void onResult(Object products) {
        showProducts((Products) products);
    }

    @Override
    public void onFailure() {
        if (finished) {
            return;
        }
        // Each failure schedules exactly one more load, so the retries continue every two seconds
        // until dismiss.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectBilling();
            }
        }, 2_000);


    }

    @Override
    public void dismiss() {
        finished = true;
        super.dismiss();
    }

    /**
     * Only the first result with a non-empty chip list records ids and products. An empty list
     * leaves chipsProductIds empty, so the next result tries again. Every call posts a new
     * OfferPollTask.
     */
    public void showProducts(Products products) {
        if (chipsProductIds.length == 0) {
            chipsProducts = products.getChipsProducts();
            int count = products.getChipsProducts().size();
            String[] ids = new String[count];
            for (int i = 0; i < count; i++) {
                ids[i] = ((Product) products.getChipsProducts().get(i)).productId;
            }
            chipsProductIds = ids;
        }
        uiHandler.post(new OfferPollTask(this, products));
    }




    /**
     * Implemented by the owner; onBuyRequested receives a BillingManager set up for the offer
     * product only.
     */
    public interface ChipsBonusCallback {

        void onCloseRequested();

        void onBuyRequested(BillingManager path);
    }

}
