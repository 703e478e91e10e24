/*
 * Lets a logged-in player edit email, age, gender, country and avatar over a bound PokerService,
 * and buy avatars or link Facebook along the way. On each resume a fresh ServiceListener connects,
 * and on connection it requests the player's own profile and owned avatars. The content fades in
 * only after applyProfile and applyBoughtAvatars have both run. Replies arrive in
 * ServiceListener.onMessage, which routes them by type to filling the form, recording purchases,
 * error handling, or saving and finishing. Avatar purchases go from confirmation to
 * sendAvatarPurchase to finishAvatarPurchase, with pendingProduct tying each request to its reply.
 */
package com.quataren.poker.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.Login;
import com.quataren.poker.model.rpc.shop.ShopProduct;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.AvatarChooser;
import com.quataren.poker.widget.LoadingView;

import analytics.AnalyticsLogger;
import anim.AnimationEndListener;
import app.net.BaseConnectionListener;
import app.client.state.CountryFlags;
import app.client.state.LoginStore;
import app.support.AnonymousTokenProvider;
import app.support.DeviceUtils;
import app.support.ImageLoader;
import app.support.NumberFormatter;
import app.wire.Message2;

import java.util.ArrayList;

import packet.ChatMessage2;
import packet.HeartbeatMessage;
import packet.ListCodec;
import packet.ListMessage;
import packet.StatusMessage;
import packet.SubtypeMessage;
import packet.TextBlock;

/**
 * Also acts as the click listener for the done and Facebook buttons, told apart by view id in
 * onClick.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserEditActivity";
    static String getTag() {
        return TAG;
    }
    /**
     * Replaced on every onResume and unbound in onDestroy; null until the first resume.
     */
    private ServiceConnector serviceBinder;
    /**
     * Set only when ServiceListener.onServiceBound runs; sendAvatarPurchase checks it for null
     * before sending.
     */
    private PokerService pokerService;
    private View frameView;
    private View headerView;
    private View facebookButton;
    private LoadingView loadingView;
    private AvatarChooser avatarChooser;
    private EditText emailEdit;
    private EditText ageEdit;
    private Spinner countrySpinner;
    /**
     * Copied from the stored Login in onCreate and sent unchanged with each profile update.
     */
    private String username;
    private String password;
    private long facebookId;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    /**
     * Set by applyBoughtAvatars and applyProfile respectively. Together they gate showContent and
     * stop onConnected from requesting the same data again after a reconnect.
     */
    private boolean avatarsLoaded;
    private boolean profileLoaded;
    private boolean facebookRequestPending;
    /**
     * Cleared by error level 25, and by level 10 while a Facebook request is pending, so a later
     * submit leaves out the token.
     */
    private boolean facebookLinked;
    private boolean facebookIdTaken;
    /**
     * Balances from the last applied profile; confirmAvatarPurchase compares item prices against
     * them.
     */
    private long chips;
    private long gold;
    /**
     * The avatar awaiting a server reply: set in sendAvatarPurchase, then matched by id and
     * cleared in finishAvatarPurchase.
     */
    private ShopProduct pendingProduct;

    /**
     * Asks before leaving for ConnectFbToExistingAccountActivity. The yes button starts it with
     * request code 101010, which onActivityResult checks; no just dismisses the dialog.
     */
    private void showConnectFacebookDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this).setTitle(R.string.dialog_title_connect_with_facebook).setMessage(
                R.string.dialog_message_connect_with_facebook);
        builder.setPositiveButton(R.string.dialog_btn_yes,
                new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent registerIntent = new Intent(UserEditActivity.this, ConnectFbToExistingAccountActivity.class);
                startActivityForResult(registerIntent, 101010);
            }
        });

        builder.setNegativeButton(R.string.dialog_btn_no, null);

        Dialog dialog = builder.create();
        dialog.show();

    }
    /**
     * Only request 101010 is handled: result 1001 shows the Facebook avatar in the chooser, result
     * 1002 replaces this screen with MainActivity, and any other result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if connect to FB successfully
        if (requestCode == 101010 && resultCode == 1001) {
            if (avatarChooser != null) {
                try {
                    //SHOW FB as avatar
                    long fbIdLong = Long.parseLong(AnonymousTokenProvider.getTokenId());
                    // Avatar id 0 is passed with the Facebook flag set and the parsed id.
                    avatarChooser.restoreSelection(0, true, fbIdLong);
                    avatarChooser.invalidate(); //just to be sure
                    findViewById(R.id.avatar_chooser_wrapper).invalidate();
                    frameView.invalidate();
                }
                catch (Exception e) {
                    Log.e(TAG, "failed setting fb avatar");
                }
            }
        }

        // otherwise switch to MainActivity with the connected account
        else if (requestCode == 101010 && resultCode == 1002) {

            Intent mainIntent = new Intent(UserEditActivity.this, MainActivity.class);
            startActivity(mainIntent);
            // Finishing removes this screen from the back stack, so back does not return to the
            // old account's form.
            finish();

        }

    }

    /**
     * Receives service lifecycle events and server messages for this screen; a new instance is
     * made on every onResume.
     */
    final class ServiceListener extends BaseConnectionListener {

        public ServiceListener() {
            super(UserEditActivity.this);
        }

        @Override
        public void onServiceBound(PokerService service) {
            super.onServiceBound(service);
            pokerService = service;
        }

        @Override
        public void onConnected() {
            super.onConnected();

            if (!profileLoaded)
                pokerService.sendOwnProfileRequest(true);
            if (!avatarsLoaded)
                pokerService.sendOwnedItemsRequest();
        }

        @Override
        public void onMessage(Message2 message) {
            super.onMessage(message);
            Log.d(getTag(), "got msg: " + message.getType());
            switch (message.getType()) {
                case 12:
                    saveProfileAndFinish();
                    break;

                case 7:
                    applyProfile((ChatMessage2) message);
                    break;

                case 29:
                    SubtypeMessage m2 = (SubtypeMessage) message;
                    // Subtype 11 is read as a HeartbeatMessage for its product id; subtype 17
                    // carries the list of owned avatars.
                    if (m2.getSubtype() == 11) {
                        HeartbeatMessage hb = (HeartbeatMessage) message;
                        finishAvatarPurchase(hb.getProductId(), false);
                    }
                    else if (m2.getSubtype() == 17) {
                        applyBoughtAvatars((ListMessage) message);
                    }

                    break;

                case 1:
                    handleErrorResponse((StatusMessage) message);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Maps a status level to state changes and at most one toast. Every handled level hides the
     * loading view afterwards; unlisted levels return early and leave it as it was.
     */
    private void handleErrorResponse(StatusMessage statusMessage) {

        int level = statusMessage.getLevel();
        StringBuilder errorToShow = new StringBuilder();
        switch (level) {
            case 10:
                //this occurs when sending facebook_id already in use
                if (facebookRequestPending) {
                    facebookLinked = false;
                    facebookRequestPending = false;
                    errorToShow.append(getString(R.string.toast_facebook_id_in_use));
                }
                else {
                    errorToShow.append(getString(R.string.toast_registration_error_net_prefix)).append(" ")
                            .append(getString(R.string.toast_update_error_net_update_failed));
                }
                break;

            case 25:
                facebookIdTaken = true;
                facebookLinked = false;
                String fbIdInUseString = getString(R.string.toast_facebook_id_in_use);
                errorToShow.append(fbIdInUseString);
                break;

            // Completes the pending purchase with showToast true, which in finishAvatarPurchase
            // skips the success toast and the analytics event; nothing happens when no purchase is
            // pending.
            case 30:
                ShopProduct sp = pendingProduct;
                if (sp != null)
                    finishAvatarPurchase(sp.id, true);
                break;
            // 27 shows the can't-afford dialog and 28 the purchase-failed dialog, both without a
            // price detail.
            case 27:
                showPurchaseDialog(true);
                break;
            case 28:
                showPurchaseDialog(false);
                break;
            default:
                // other levels are ignored
                return;

        }

        // errorToShow stays empty for levels 27, 28 and 30, so those produce only their dialog or
        // purchase result.
        loadingView.hide();
        if (errorToShow.length() != 0) {
            showShortToastText(errorToShow.toString());
        }
    }

    /**
     * Copies the entry ids into an int array for the chooser: entries with ids 3 and 8 give {3,
     * 8}, and an empty list gives an empty array. Content appears here only if the profile has
     * already arrived; otherwise applyProfile shows it.
     */
    private void applyBoughtAvatars(ListMessage lm) {
        avatarsLoaded = true;

        //only the avatar ids are needed
        ArrayList<ListCodec.Entry> items = lm.getItems();
        int[] ids = new int[items.size()];

        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).id;
        }

        avatarChooser.setBoughtAvatars(ids);

        if (profileLoaded) {
            showContent();
        }
    }

    /**
     * Ignores null and non-avatar products. Both balances must cover their price: with 1000 chips
     * and 5 gold, an item costing 800 chips and 10 gold is refused.
     */
    private void confirmAvatarPurchase(final ShopProduct item) {

        if (item == null || !item.isAvatar())
            return;

        long xchips = chips;
        long xgold = gold;

        boolean canAfford = xchips >= item.getPriceChips()
                && xgold >= item.priceGold;

        //format the prices
        NumberFormatter numberFormatter = NumberFormatter.getInstance();

        // Only nonzero prices are listed, joined by " + " when both exist, with chips first. If
        // both prices are zero the string stays empty.
        String prices = "";
        if (item.getPriceChips() > 0) {
            prices += numberFormatter.formatPrice(item.getPriceChips(), 1)
                    + " " + getString(R.string.chips);
        }
        if (item.priceGold > 0) {
            if (prices.length() > 0)
                prices += " + ";
            prices += numberFormatter.formatPrice(item.priceGold, 1) + " " + getString(R.string.gold);
        }

        // The purchase is sent only after the user confirms. When the player cannot afford it, the
        // price string is passed on so the dialog can show it.
        if (canAfford) {
            String msg = getString(R.string.dialog_message_buy_avatar_format, prices);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_buy_avatar)
                    .setMessage(msg)
                    .setNegativeButton(R.string.dialog_btn_cancel, null)
                    .setPositiveButton(R.string.dialog_btn_buy,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    sendAvatarPurchase(item);
                                }
                            }).create().show();
        }
        else {
            // pass detail, can't afford buying
            showPurchaseDialogWithDetail(true, prices);
        }
    }

    private void showPurchaseDialog(boolean cannotAfford) {
        showPurchaseDialogWithDetail(cannotAfford, null);
    }

    /**
     * The detail is appended in parentheses only for the can't-afford variant, and only when it is
     * non-empty. That variant offers a button to GetChipsActivity that also closes this screen;
     * the failure variant has just an OK button.
     */
    private void showPurchaseDialogWithDetail(boolean cannotAfford, String detail) {
        int messageRes = cannotAfford?R.string.dialog_message_cant_afford_item:R.string.dialog_message_buy_item_failed;
        String message = getString(messageRes);
        // append the price detail
        if (cannotAfford && !TextUtils.isEmpty(detail)) {
            message += " (" + detail + ")";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(cannotAfford?R.string.dialog_title_cant_afford_item:R.string.dialog_title_buy_item_failed)
                .setMessage(message);
        if (cannotAfford) {
            builder.setNeutralButton(R.string.dialog_btn_cancel, null)
                    .setPositiveButton(R.string.dialog_btn_get_chips_gold, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(UserEditActivity.this, GetChipsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
        }
        else {
            builder.setNegativeButton(R.string.dialog_btn_ok, null);
        }

        showDialogSafely(builder.create());
    }
    /**
     * Records the product before sending so the reply can be matched by id, and covers the screen
     * with the loading view until finishAvatarPurchase hides it. Without a bound service it does
     * nothing.
     */
    private void sendAvatarPurchase(final ShopProduct item) {

        if (pokerService != null) {
            pendingProduct = item;
            loadingView.setBackgroundColor(getResources().getColor(R.color.smoke));
            loadingView.setVisibility(View.VISIBLE);
            pokerService.sendRoomJoin(item.id,
                    item.getPriceChips(), item.priceGold,
                    item.updated);
        }
    }

    /**
     * Acts only when boughtId equals the pending product's id. Any other id, or no pending
     * product, leaves everything unchanged, including the visible loading view. The chooser then
     * selects the product's typeId, not its id.
     */
    private void finishAvatarPurchase(int boughtId, boolean showToast) {

        if (pendingProduct != null && pendingProduct.id == boughtId) {

            // system confirmed product, add to bought all and autoselect
            avatarChooser.addBoughtAvatar(boughtId);
            avatarChooser.setSelectedId(pendingProduct.typeId);

            if (!showToast) {
                showLongToastRes(R.string.toast_avatar_purchased);
                AnalyticsLogger.logAvatarPurchase(this, pendingProduct);
            }

            pendingProduct = null;
            loadingView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Fills the form from the profile and keeps the balances for purchases. Gender 1 or 2 checks a
     * radio button; any other value leaves both as they were.
     */
    private void applyProfile(ChatMessage2 profile) {
        profileLoaded = true;
        facebookId = profile.getFacebookId();
        // Any nonzero Facebook id counts as linked here, which later decides whether submitProfile
        // sends the token.
        facebookLinked = (profile.getFacebookId() != 0);
        chips = profile.getChips(); //save for avatar purchase
        gold = profile.getGold(); //save for avatar purchase

        emailEdit.setText(profile.getEmail());
        // The +1 skips the placeholder row that CountryAdapter puts at position 0.
        countrySpinner.setSelection(CountryFlags.getInstance().getIndexForCode(profile.getCountryId()) + 1);

        switch (profile.getGender()) {
            case 1:
                maleRadio.setChecked(true);
                break;
            case 2:
                femaleRadio.setChecked(true);
                break;
        }

        // A non-positive age leaves the field empty: 0 gives "" and 34 gives "34".
        byte age = profile.getAge();
        String ageString = "";
        if (age > 0)
            ageString = age + "";
        ageEdit.setText(ageString);

        avatarChooser.restoreSelection(profile.getAvatarId(),
                profile.hasFbAvatar(), profile.getFacebookId());
        if (avatarsLoaded) {
            showContent();
        }

    }

    /**
     * Without a stored login the user is sent to registration, and the early return skips all view
     * setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_edit);

        Login l = LoginStore.getInstance().getLogin(this);
        if (l == null) {
            showShortToastRes(R.string.toast_register_before_editing_profile);
            Intent intent = new Intent(this, UserRegisterActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        username = l.username;
        password = l.password;
        frameView = findViewById(R.id.frame);
        headerView = findViewById(R.id.header);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        emailEdit = (EditText) findViewById(R.id.edt_email);
        ageEdit = (EditText) findViewById(R.id.edt_age);
        facebookButton = findViewById(R.id.btn_facebook);
        facebookButton.setOnClickListener(this);

        // On large non-tablet screens the age field gets a fixed width and a third of its right
        // margin, e.g. 30 px becomes 10 px.
        if (isLargeNotTablet()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ageEdit.getLayoutParams();
            int width = getResources().getDimensionPixelOffset(R.dimen.dp57);
            params.width = width;
            params.rightMargin /= 3;
            ageEdit.setLayoutParams(params);
        }

        // Outside landscape the frame is 75% as wide as the longest screen side, e.g. 1920 px
        // gives 1440 px.
        if (isNotLandscape()) {
            View content = frameView;
            int width = (int)(DeviceUtils.getLargestScreenSide(this) * .75f);
            RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) content.getLayoutParams();
            vlp.width = width;
            content.setLayoutParams(vlp);
        }

        // move focus to the header after an editor action
        TextView.OnEditorActionListener scrollFocusAction = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the default editor action run too; the focus move is
                // posted, so it happens after that.
                scheduleFocus();
                return false;
            }
        };

        findViewById(R.id.btn_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_VIEW);
                share.setData(Uri.parse("https://www.cardgame.example/privacy.html"));
                Intent newIntent = Intent.createChooser(share, getString(R.string.btn_privacy_policy));
                startActivity(newIntent);
            }
        });

        emailEdit.setOnEditorActionListener(scrollFocusAction);
        ageEdit.setOnEditorActionListener(scrollFocusAction);
        maleRadio = (RadioButton) findViewById(R.id.gender_radio_button_male);
        femaleRadio = (RadioButton) findViewById(R.id.gender_radio_button_female);
        // Shared by both gender buttons so that checking one radio always unchecks the other.
        View.OnClickListener l2 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch(v.getId()) {

                    case R.id.btn_female:
                        maleRadio.setChecked(false);
                        femaleRadio.setChecked(true);
                        break;

                    case R.id.btn_male:
                        maleRadio.setChecked(true);
                        femaleRadio.setChecked(false);
                        break;

                    default:
                        break;

                }

            }
        };

        findViewById(R.id.btn_male).setOnClickListener(l2);
        findViewById(R.id.btn_female).setOnClickListener(l2);
        avatarChooser = (AvatarChooser) findViewById(R.id.avatar_chooser);
        // Product taps start the purchase flow, and the add-avatar tap offers Facebook linking.
        avatarChooser.setEventListener(new AvatarChooser.AvatarListener() {

            @Override
            public void onProductClicked(ShopProduct product) {
                confirmAvatarPurchase(product);
            }

            @Override
            public void onAddAvatarClicked() {
                showConnectFacebookDialog();
            }

        });

        // Assigned to the field afterwards so that applyProfile and submitProfile use this same
        // spinner.
        final Spinner countrySpinner = (Spinner) findViewById(R.id.spinner_country);
        ArrayAdapter<String> cAdapt = new CountryAdapter(this, CountryFlags.getInstance().getCountryNames());
        cAdapt.setDropDownViewResource(R.layout.list_item_simple);
        countrySpinner.setAdapter(cAdapt);
        this.countrySpinner = countrySpinner;
        findViewById(R.id.btn_done).setOnClickListener(this);

        // hide email for guests
        if (LoginStore.getInstance().isGuest(this)) {
            emailEdit.setVisibility(View.GONE);
            findViewById(R.id.title_email).setVisibility(View.GONE);
            findViewById(R.id.divider_email).setVisibility(View.GONE);
        }

    }

    /**
     * Unbinds the last connector, if any, and clears the image cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBinder != null) {
            serviceBinder.unbind();
        }
        ImageLoader.flushCache();
    }

    /**
     * Any previous connector is unbound before a new one, with a fresh ServiceListener, replaces
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (serviceBinder != null) {
            serviceBinder.unbind();
        }
        serviceBinder = new ServiceConnector(this, new ServiceListener());
    }

    private void scheduleFocus() {
        frameView.post(new Runnable() {

            @Override
            public void run() {
                headerView.requestFocus();
            }
        });
    }

    /**
     * Collects the form and sends it as a player update. A type 12 reply runs saveProfileAndFinish
     * and a type 1 reply goes to handleErrorResponse; the loading view stays up until then.
     */
    private void submitProfile() {
        String email = emailEdit.getText().toString();

        int gender = readGender(maleRadio, femaleRadio);
        int age = readAge(ageEdit);

        // With the placeholder row selected the name is "-", which CountryAdapter.getItem returns
        // for position 0.
        String countryName = (String) countrySpinner.getSelectedItem();
        int countryId = CountryFlags.getInstance().findCountryCode(countryName);
        int avatarId = avatarChooser.getSelectedAvatarId();
        // The chooser reports -1 for the Facebook avatar, which is sent as avatar id 0 with the
        // Facebook flag set.
        boolean facebookAvatar = (avatarId == -1);
        if (facebookAvatar)
            avatarId = 0;

        Log.d(TAG, "SELECTED AVATAR=" + avatarId + " fb=" + facebookAvatar);


        loadingView.show();

        // the token is sent only when facebook is linked
        TextBlock blockToSend = null;
        if (facebookLinked) {
            String token = AnonymousTokenProvider.getToken();
            if (token != null) {
                blockToSend = new TextBlock(token);
            }
        }

        pokerService.sendPlayerUpdate(false, username, password, email, gender,
                age, countryId, avatarId, "", blockToSend, 0, facebookAvatar, null);
    }

    /** 1 male, 2 female, 0 when neither is checked; UserRegisterActivity reads its form alike. */
    static int readGender(RadioButton maleRadio, RadioButton femaleRadio) {
        int gender = 0;
        if (maleRadio.isChecked()) {
            gender = 1;
        }
        else if (femaleRadio.isChecked()) {
            gender = 2;
        }
        return gender;
    }

    /**
     * Surrounding spaces are trimmed, and empty or non-numeric text gives 0: " 25 " gives 25 and
     * "abc" gives 0.
     */
    static int readAge(EditText ageEdit) {
        int age = 0;
        try {
            age = Integer.parseInt(ageEdit.getText().toString().trim());
        }
        catch (NumberFormatException e) {}
        return age;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {

            case R.id.btn_done:
                submitProfile();
                break;

            case R.id.btn_facebook:
                showConnectFacebookDialog();
                break;

            default:
                break;

        }

    }

    /**
     * Cross-fades the two views. The frame fades in over 450 ms after a 200 ms delay, while the
     * loading view fades out over 450 ms after 100 ms and keeps its faded state. The loading fade
     * ends at 550 ms and the frame's at 650 ms, when the loading view is hidden and given its
     * smoke background. The Facebook button is hidden as well.
     */
    private void showContent() {
        //switch only when ready
        frameView.setVisibility(View.VISIBLE);

        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(450);
        animation.setStartOffset(200);
        animation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.clearAnimation();
                loadingView.hide();
                loadingView.applySmokeBackground();
            }
        });
        Animation contentAnim = new AlphaAnimation(1f, 0f);
        contentAnim.setDuration(450);
        contentAnim.setStartOffset(100);
        contentAnim.setFillAfter(true);
        frameView.startAnimation(animation);
        loadingView.startAnimation(contentAnim);
        facebookButton.setVisibility(View.GONE);
    }

    /**
     * Returns result code 2 to the caller and finishes. Gender and age are then read with the same
     * rules as readGender and readAge and passed to analytics only when nonzero.
     */
    private void saveProfileAndFinish() {
        //now success of the operation
        showShortToastRes(R.string.toast_profile_updated);


        Intent intent = new Intent();
        setResult(2, intent);

        finish();

        int selectedGender = 0;
        if (maleRadio.isChecked())
            selectedGender = 1;
        else if (femaleRadio.isChecked())
            selectedGender = 2;

        int age = 0;
        try {
            age = Integer.parseInt(ageEdit.getText().toString().trim());
        }
        catch (NumberFormatException e) {
        }
        if (selectedGender != 0) {
            boolean male = selectedGender == 1;
            AnalyticsLogger.getInstance(this).setMale(this, male);
        }
        if (age != 0) {
            AnalyticsLogger.getInstance(this).setAge(this, age);
        }
    }

    /**
     * Shifts the country list down one row to put a placeholder at position 0. getCount adds one
     * and getItem(n) returns name n-1, so 3 names give 4 rows.
     */
    private static final class CountryAdapter extends ArrayAdapter<String> {

        public CountryAdapter(Context ctx, String[] arr) {
            super(ctx, R.layout.spinner, arr);
        }

        @Override
        public String getItem(int position) {
            if (position == 0)
                return "-";

            return super.getItem(position - 1);
        }

        @Override
        public int getCount() {
            return super.getCount() + 1; // Adds the placeholder as 1st item
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);

            // The collapsed spinner shows the hint in gray for the placeholder and real countries
            // in black. Drop-down rows come from the unoverridden getDropDownView, so there the
            // placeholder reads "-".
            if (position == 0) {
                view.setText(getContext().getString(R.string.hint_country));
                view.setTextColor(Color.GRAY);
            }
            else {
                view.setTextColor(Color.BLACK);
            }

            return view;
        }
    }
}
