package com.quataren.poker.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import app.dialog.DialogFactory;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.shop.ShopProduct;
import com.quataren.poker.model.rpc.xp.Achievement;
import com.quataren.poker.model.rpc.xp.Level;
import com.quataren.poker.model.rpc.xp.Xp;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.AvatarImageView;
import com.quataren.poker.widget.table.CommunityCard;

import app.client.state.CountryFlags;
import app.client.state.LoginStore;

import app.data.cache.ShopLoader;
import app.data.cache.XpLoader;

import com.quataren.poker.server.game.card.Card;

import app.wire.Message2;

import session.LogoutRequest;

import app.net.BaseConnectionListener;

import analytics.AnalyticsLogger;

import app.support.AchievementTracker;
import app.support.DeviceUtils;
import app.support.NumberFormatter;

import adapter.AchievementListAdapter;

import java.util.HashSet;

import packet.HeartbeatMessage;
import packet.ChatMessage2;
import packet.SubtypeMessage;
import packet.StatusMessage;
import packet.ListMessage;

public class UserInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Chosen in onCreate when isLargeNotTablet() is false; LAYOUT_NOT_LONG is used when it is
     * true.
     */
    private static final int LAYOUT = R.layout.activity_user_info;
    private static final int LAYOUT_NOT_LONG = R.layout.activity_user_info_notlong;

    static final String TAG = "UserInfoActivity";
    /**
     * Latest chip balance from the profile; compared with the VIP price in showBecomeVipDialog, so
     * while it is still 0 any VIP priced above zero gets the not-enough-chips dialog.
     */
    private long chips;
    private ServiceConnector connection;
    private View footerView;
    private View headerView;
    private UserInfoListener listener;
    private View loadingView;
    /**
     * True for large non-tablet screens; also makes the stats list transparent and sized to its
     * content, with finishing deferred to a posted callback.
     */
    private boolean longLayout;
    /**
     * Set from the "buy_vip" launch extra and consumed by the first finishLoading call.
     */
    private boolean openBuyVip;
    /**
     * Together with statsLoaded, gates finishLoading; each handler calls finishLoading only when
     * the other flag is already set, so arrival order does not matter.
     */
    private boolean profileLoaded;
    private PokerService service;
    private boolean statsLoaded;
    /**
     * Remaining VIP days from the profile; 0 means not VIP and is the only value for which
     * finishLoading opens the purchase dialog automatically.
     */
    private int vipDays;

    /**
     * Shows dialog asking user if he wants to purchase VIP product.
     */
    private void showBecomeVipDialog() {
        final ShopProduct product = ShopLoader.getVipProduct(this);
        // Three outcomes: no VIP product gives a toast; chips at or above the price offers the
        // purchase (for example 5000 chips against a 5000 price); anything less offers a link to
        // GetChipsActivity instead.
        if (product == null) {
            // product is not in store
            showLongToastResAlias(R.string.toast_vip_not_available);
        } else if (chips >= product.getPriceChips()) {
            // user has enough chips
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_become_vip)
                    .setMessage(getString(R.string.dialog_message_become_vip_format, product.params,
                            NumberFormatter.getInstance().format(product.getPriceChips(), 1)))
                    .setNegativeButton(R.string.dialog_btn_cancel, null)
                    .setPositiveButton(R.string.dialog_btn_buy, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // purchaseVip checks the product again, including its "vip" type,
                            // before sending anything.
                            purchaseVip(product);
                        }
                    })
                    .create().show();
        } else {
            // user doesn't have enough chips
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_become_vip_not_enough_chips)
                    .setMessage(getString(R.string.dialog_message_become_vip_not_enough_chips_format, product.params,
                            NumberFormatter.getInstance().format(product.getPriceChips(), 1)))
                    .setNeutralButton(R.string.dialog_btn_cancel, null)
                    .setPositiveButton(R.string.dialog_btn_get_chips, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(UserInfoActivity.this, GetChipsActivity.class);
                            startActivity(intent);
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Purchases VIP product.
     */
    private void purchaseVip(final ShopProduct product) {
        // With no bound service the call does nothing and shows no message.
        if (service != null) {
            if (product == null || !product.isType("vip")) {
                showLongToastResAlias(R.string.toast_vip_not_available);
            } else {
                // The smoke background dims the screen while waiting; the view stays visible until
                // finishLoading after the refreshed profile, or onVipError, hides it.
                loadingView.setBackgroundColor(getResources().getColor(R.color.smoke));
                loadingView.setVisibility(View.VISIBLE);
                // Sends the product id, both prices and its updated value; the outcome comes back
                // either as a subtype 11 typed response or as a status message.
                service.sendRoomJoin(product.id, product.getPriceChips(), product.priceGold, product.updated);
            }
        }
    }

    /**
     * Executed right after user purchases VIP.
     */
    private void onVipPurchased() {
        // update VIP properties
        if (service != null) {
            // Cleared so the profile counts as pending until the refreshed profile arrives and
            // applyProfile sets it again.
            profileLoaded = false;
            service.sendOwnProfileRequest();
        }
        // report analytics
        AnalyticsLogger.logVipPurchase(this);
        // show "vip bought" dialog to user
        showDialogSafely(2);
        // save vip flag
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_vip", true).commit();
    }

    /**
     * Finishes setting up UI.
     */
    private void finishLoading() {
        // show main content after all data is loaded
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        // Hides the loading view whether it was shown for the first load or for a VIP purchase.
        loadingView.setVisibility(View.GONE);
        // show become vip dialog if requested
        if (openBuyVip && vipDays == 0) {
            // Only when the launch extras asked for it and the freshly loaded profile reports no
            // VIP days.
            showBecomeVipDialog();
        }
        // Cleared regardless, so later finishLoading calls, such as the one after a purchase
        // refresh, never reopen the dialog.
        openBuyVip = false;
    }

    /**
     * Reports error message received from server after purchase.
     */
    public void onVipError() {
        // hide loading view
        loadingView.setVisibility(View.GONE);
        // show "vip purchase failed" dialog
        showDialogSafely(3);
    }

    /**
     * Handles user clicks.
     */
    @Override
    public void onClick(View view) {
        // Both the top area and the edit button open UserEditActivity; the VIP button opens the
        // same dialog that a "buy_vip" launch can open.
        switch (view.getId()) {
            case R.id.top_layout:
            case R.id.btn_edit_profile:
                startActivity(new Intent(this, UserEditActivity.class));
                break;
            case R.id.btn_become_vip:
                showBecomeVipDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout choice is made once here and kept in longLayout for the stats code.
        longLayout = isLargeNotTablet();
        setContentView(longLayout ? LAYOUT_NOT_LONG : LAYOUT);
        // show text on get chips button
        getGetChipsButton().setTextEnabled(true);
        if (longLayout) {
            // hide back button
            findViewById(R.id.btn_back).setVisibility(View.GONE);
        }
        // open buy vip dialog after loading if requested by launch extras
        openBuyVip = getLaunchExtras().containsKey("buy_vip");
        // save loading view
        loadingView = findViewById(R.id.loading_view);
        // set username
        String username;
        // The stored alias is shown right away, without waiting for the server profile.
        username = LoginStore.getInstance().getAlias(this);
        ((TextView) findViewById(R.id.txt_username)).setText(username);
        // set click listeners
        findViewById(R.id.top_layout).setOnClickListener(this);
        findViewById(R.id.btn_edit_profile).setOnClickListener(this);
        findViewById(R.id.btn_become_vip).setOnClickListener(this);
        // create service connection
        listener = new UserInfoListener();
        // The connector is handed the listener now, but the service reference only arrives later
        // through onServiceBound, so service stays null until then.
        connection = new ServiceConnector(this, listener);
    }

    /**
     * Creates dialogs on demand.
     */
    protected Dialog onCreateDialog(int id) {
        // Ids 2 and 3 match the showDialogSafely calls in onVipPurchased and onVipError; other ids
        // go to the base class.
        switch (id) {
            // vip bought
            case 2: {
                return DialogFactory.createVipBoughtDialog(this);
            }
            // vip purchase failed
            case 3: {
                return DialogFactory.createVipPurchaseFailedDialog(this);
            }
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding created in onCreate.
        connection.unbind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register as listener
        if (service != null) {
            // Re-adds the listener only after a service has been bound; on the first resume
            // service is usually still null and nothing is added here.
            service.addListener(listener);
        }
    }

    /**
     * Clicks in the achievement list trigger no action.
     */
    @Override
    public void onItemClick(final AdapterView parent, final View clickedView, final int position, final long id) {
    }

    /**
     * Listens to server messages.
     */
    final class UserInfoListener extends BaseConnectionListener {
        /**
         * Default constructor.
         */
        public UserInfoListener() {
            // The base listener is built around this activity instance.
            super(UserInfoActivity.this);
        }

        @Override
        public void onConnected() {
            Log.d(TAG, "onConnected");
        }

        /**
         * Fills the profile section from a type 7 message, stores chips and vipDays for the VIP
         * dialog code, sets profileLoaded, and finishes loading when stats are already in.
         */
        final void applyProfile(final ChatMessage2 message) {
            profileLoaded = true;
            // set user flag
            final Bitmap image = CountryFlags.getInstance().getFlagBitmap(UserInfoActivity.this, message.getCountry());
            // The flag bitmap is looked up by the message's country value and set as the view
            // background.
            findViewById(R.id.flag).setBackgroundDrawable(new BitmapDrawable(image));
            // set gender and age
            String textGenderAge;
            final byte gender = message.getGender();
            // Gender 1 and 2 map to localized strings and any other value to "-"; an age of 0 is
            // omitted, so gender 2 with age 30 gives "<female>, 30" and gender 0 with age 0 gives
            // "-".
            if (gender == 1) {
                textGenderAge = getString(R.string.gender_radio_btn_male);
            } else if (gender == 2) {
                textGenderAge = getString(R.string.gender_radio_btn_female);
            } else {
                textGenderAge = "-";
            }
            final byte age = message.getAge();
            if (age != 0) {
                textGenderAge += ", " + age;
            }

            ((TextView) findViewById(R.id.txt_gender_age)).setText(textGenderAge);
            // set user avatar
            ((AvatarImageView) findViewById(R.id.img_avatar)).setAvatar(message);
            // set user chips
            chips = message.getChips();
            ((TextView) findViewById(R.id.txt_chips)).setText(NumberFormatter.getInstance().format(chips, 0));
            // set user gold
            ((TextView) findViewById(R.id.txt_gold)).setText(NumberFormatter.getInstance().format(message.getGold(), 2));
            // set user stars
            final int stars = message.getStars();
            ((RatingBar) findViewById(R.id.rank_stars)).setRating(stars);
            // set vip days
            final int vipDays = message.getVipDays();
            // The local variable shadows the field, so the qualified name is needed to store it.
            UserInfoActivity.this.vipDays = vipDays;
            // For a VIP the buy button and its divider are hidden and the expiry text is set,
            // singular for exactly one day, otherwise formatted with the count.
            if (vipDays > 0) {
                findViewById(R.id.btn_become_vip).setVisibility(View.GONE);
                findViewById(R.id.btn_divider).setVisibility(View.GONE);
                final TextView textVipInfo = (TextView) findViewById(R.id.txt_vip_info);
                if (vipDays == 1) {
                    textVipInfo.setText(R.string.user_info_vip_expires_one_day);
                } else {
                    textVipInfo.setText(getString(R.string.user_info_vip_expires_format, vipDays));
                }
            }
            // finish loading if stats are loaded
            if (statsLoaded) {
                // Profile arriving second completes the load here; if stats come second,
                // handleDialogMessage makes the call.
                finishLoading();
            }
        }

        /**
         * Handles typed server responses (stats, product list, purchases).
         */
        final void handleDialogMessage(final SubtypeMessage message) {
            // Set before the subtype is examined, for any typed response that reaches this method.
            statsLoaded = true;

            switch (message.getSubtype()) {
                case 17:
                    // Subtype 17 carries a list message that is only logged with its item count.
                    Log.d("gear", "GOT PRODUCT LIST, count=" + ((ListMessage) message).getItems().size());
                    break;
            }

            // Subtype 5 fills the statistics and achievements; subtype 11 reports a purchased
            // product.
            switch (message.getSubtype()) {
                case 5:
                    final LogoutRequest profileMessage = (LogoutRequest) message;
                    // create achievement tracker
                    final AchievementTracker tracker = new AchievementTracker(profileMessage.getAchievementData());
                    // load xp levels and achievements
                    final Xp xp = XpLoader.getXp(UserInfoActivity.this);

                    // set level
                    final Level level = xp.getLevel(profileMessage.getTotalXp());
                    // Defaults used when xp has no level for the total: the level text becomes "0"
                    // and the info line stays empty.
                    String levelName = null;
                    String levelInfo = "";
                    int level_id = 0;
                    if (level != null) {
                        level_id = level.getNumber();
                        levelName = level.rankName;
                        // set level up requirement
                        final ProgressBar progressXp = (ProgressBar) findViewById(R.id.level_progress);
                        // The bar's maximum is the level's xp and its progress is the message's
                        // level xp value.
                        progressXp.setMax(level.xp);
                        final int xpLevelUp = profileMessage.getLevelXp();
                        progressXp.setProgress(xpLevelUp);
                        final Level nextRankLevel = xp.getNextLevelWithNewRank(level);
                        if (nextRankLevel != null) {
                            // Distance in ids to the next level with a new rank: current id 4 and
                            // next id 7 give 3 and the counted format, while id 5 would give 1 and
                            // the one-left string.
                            int nextLevels = nextRankLevel.id - level.id;
                            if (nextLevels == 1) {
                                levelInfo = getString(R.string.user_info_next_level_one_left_format, nextRankLevel.rankName);
                            } else {
                                levelInfo = getString(R.string.user_info_next_level_format, nextLevels,
                                        nextRankLevel.rankName);
                            }
                        }
                    }
                    // fill text under player level main card
                    ((TextView) findViewById(R.id.txt_info)).setText(levelInfo);

                    ((TextView) findViewById(R.id.txt_level)).setText(level_id
                            + (levelName != null ? " (" + levelName + ")" : ""));
                    // get stats list view
                    final ListView listviewStats = (ListView) findViewById(R.id.listview_stats);
                    // In the long layout the list sits inside the scrolling content, so its own
                    // background is removed.
                    if (longLayout) {
                        listviewStats.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // add header
                    if (headerView == null) {
                        // Header and footer are inflated and added only on the first subtype 5
                        // message; later messages reuse them instead of adding duplicates, and
                        // both are added as non-selectable.
                        headerView = getLayoutInflater().inflate(R.layout.user_info_stats_header, null);
                        listviewStats.addHeaderView(headerView, null, false);
                    }
                    // add footer
                    if (footerView == null) {
                        footerView = getLayoutInflater().inflate(R.layout.user_info_stats_footer, null);
                        listviewStats.addFooterView(footerView, null, false);
                    }
                    // set latest cards played
                    final View latestCardsWrapper = headerView;
                    // Expected to hold five two-character card codes back to back, at least ten
                    // characters; card i is read from characters 2i to 2i+1, so i = 3 reads
                    // substring(6, 8).
                    final String cards = profileMessage.getLatestCards();
                    final int[] cardViewIds = {R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5};
                    // A null or empty string shows five card backs instead of parsed cards.
                    if (!TextUtils.isEmpty(cards)) {
                        for (int i = 0; i < 5; i++) {
                            final int index = i * 2;
                            final String text = cards.substring(index, index + 2);
                            final Card card = Card.parse(text);
                            final CommunityCard cardView = (CommunityCard) latestCardsWrapper
                                    .findViewById(cardViewIds[i]);
                            cardView.setCard(card);
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            final ImageView cardView = (ImageView) latestCardsWrapper.findViewById(cardViewIds[i]);
                            cardView.setImageResource(R.drawable.card_back);
                            cardView.setVisibility(View.VISIBLE);
                        }
                    }

                    // get rounds stats
                    final int roundsPlayed = profileMessage.getRoundsPlayed();
                    final int roundsWon = profileMessage.getRoundsWon();
                    final int winPercentage;
                    if (roundsWon != 0) {
                        // Integer truncation of the ratio: 45 won of 150 gives 30%, and 2 of 3
                        // gives 66.66 cut to 66%; zero wins short-circuits to 0% without dividing.
                        winPercentage = (int) ((roundsWon / (roundsPlayed * 1.0)) * 100);
                    } else {
                        winPercentage = 0;
                    }
                    // set rounds played
                    final View roundsPlayedItem = headerView.findViewById(R.id.stats_item_rounds_played);
                    ((TextView) roundsPlayedItem.findViewById(R.id.txt_title))
                            .setText(R.string.user_stats_title_rounds_played);
                    ((TextView) roundsPlayedItem.findViewById(R.id.txt_text))
                            .setText(NumberFormatter.getInstance().format(roundsPlayed, 1));
                    // set rounds won
                    final View roundsWonItem = headerView.findViewById(R.id.stats_item_rounds_won);
                    ((TextView) roundsWonItem.findViewById(R.id.txt_title))
                            .setText(R.string.user_stats_title_rounds_won);
                    ((TextView) roundsWonItem.findViewById(R.id.txt_text))
                            .setText(NumberFormatter.getInstance().format(roundsWon, 1));
                    // set winning percentage
                    final View winningPercentageItem = headerView.findViewById(R.id.stats_item_winning_percentage);
                    ((TextView) winningPercentageItem.findViewById(R.id.txt_title))
                            .setText(R.string.user_stats_title_winning_percentage);
                    ((TextView) winningPercentageItem.findViewById(R.id.txt_text)).setText(winPercentage + "%");

                    // get all achievements
                    Achievement[] achievementStats = xp.getAchievements();
                    // A null achievement array becomes empty, so the adapter still gets a valid,
                    // empty list.
                    if (achievementStats == null) {
                        achievementStats = new Achievement[]{};
                    }
                    // set locked and unlocked flags
                    final HashSet<Integer> ids = tracker.getUnlockedIds();
                    for (final Achievement item : achievementStats) {
                        // Unlocked ids are compared with the achievement id minus one, so
                        // achievement 1 is unlocked when the tracker reports 0.
                        item.setUnlocked(ids.contains(item.id - 1));
                    }
                    // set list adapter
                    listviewStats.setAdapter(new AchievementListAdapter(UserInfoActivity.this, achievementStats));
                    // set item click listener
                    listviewStats.setOnItemClickListener(UserInfoActivity.this);
                    // fix list size and scroll to top
                    if (longLayout) {
                        // In the long layout the list is stretched to full content height, and the
                        // posted callback runs after that layout pass to scroll the content back
                        // to the top and then finish loading if the profile is already in.
                        DeviceUtils.setListViewHeightToContent(listviewStats);
                        listviewStats.post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.content).scrollTo(0, 0);
                                if (profileLoaded) {
                                    finishLoading();
                                }
                            }
                        });
                    } else {
                        // finish loading if profile is loaded
                        if (profileLoaded) {
                            // Stats arriving after the profile complete the load here in the
                            // normal layout.
                            finishLoading();
                        }
                    }
                    break;

                case 11:
                    final HeartbeatMessage heartBeat = (HeartbeatMessage) message;
                    final ShopProduct vip = ShopLoader.getVipProduct(UserInfoActivity.this);
                    // Only a reply whose product id equals the current VIP product counts as a VIP
                    // purchase; other product ids are ignored.
                    if (vip != null && heartBeat.getProductId() == vip.id) {
                        onVipPurchased();
                    }
            }
        }

        /**
         * Handles received messages.
         */
        @Override
        public void onMessage(final Message2 message) {
            // The base listener sees every message first; this method then dispatches by type.
            super.onMessage(message);
            switch (message.getType()) {
                case 1:
                    // check status message
                    final int id = ((StatusMessage) message).getLevel();
                    // vip was not updated
                    if (id == 27 || id == 28) {
                        // Status levels 27 and 28 are the ones treated as a failed VIP update;
                        // other status levels are ignored.
                        onVipError();
                    }
                    break;
                // Type 7 carries the profile and type 29 carries the typed responses handled in
                // handleDialogMessage.
                case 7:
                    // set profile properties
                    applyProfile((ChatMessage2) message);
                    break;
                case 29:
                    // handle typed response
                    handleDialogMessage((SubtypeMessage) message);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoggedIn() {
            super.onLoggedIn();
            Log.d(TAG, "onLoggedIn");
            // request fresh data from server
            if (service != null) {
                // Three requests are sent on each login, with replies handled in onMessage;
                // nothing is sent if the service is not yet bound.
                service.sendOwnProfileRequest();
                service.sendStatsRequest();
                service.sendOwnedItemsRequest();
            }
        }

        @Override
        public void onServiceBound(final PokerService service) {
            super.onServiceBound(service);
            // Stores the reference used by purchaseVip, onVipPurchased, onResume and onLoggedIn,
            // all of which do nothing while it is null.
            UserInfoActivity.this.service = service;
        }
    }

}
