package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.product.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.data.cache.ShopLoader;
import app.data.remote.StandInRpc;
import standin.GameServer;

/**
 * Get chips against the stand-in server, logged in as carol: the store lists, billing without
 * Play, the gold exchange and the payment history.
 */
@RunWith(RobolectricTestRunner.class)
public class GetChipsActivityTest {
    private StandinSession session;
    private GameServer server;
    private ActivityController<GetChipsActivity> controller;
    private GetChipsActivity activity;

    @Before
    public void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        session = new StandinSession("carol", "carol123");
        server = session.server;
        StandInRpc.pointAt(app, server);
        // Stored before the activity is built; 1003 is the id the account checks below read on the
        // server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("user_id", 1003).commit();
        controller = Robolectric.buildActivity(GetChipsActivity.class).setup();
        activity = controller.get();
        ListView chips = activity.findViewById(R.id.list_buy_chips);
        // The adapter is set only once the products have loaded, so the tests can read it
        // directly.
        waitFor(() -> chips.getAdapter() != null);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        session.close();
    }

    @Test
    public void chipsListShowsTheStandInsProducts() {
        ListView chips = activity.findViewById(R.id.list_buy_chips);
        ListAdapter adapter = chips.getAdapter();
        // The info header, then the four chips packs, largest first; no Play prices: the USD price.
        assertEquals(5, adapter.getCount());
        // Position 0 is the info header, so position 1 is the first and largest chips pack.
        assertEquals("com.quataren.poker.chips.1600k", ((Product) adapter.getItem(1)).productId);
        TextView price = adapter.getView(1, null, chips).findViewById(R.id.txt_price);
        assertEquals("USD24.99", price.getText().toString());
    }

    @Test
    public void billingUnavailableShowsItsMessageAndBuysNothing() throws Exception {
        ListView chips = activity.findViewById(R.id.list_buy_chips);
        // Tapping the first pack tries to buy it, which ends in the billing-unavailable dialog.
        chips.performItemClick(null, 1, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertDialogMessage(ShadowDialog.getLatestDialog(), R.string.dialog_billing_not_supported_message);
        // Carol's chips stay at 150,000 because nothing was bought.
        assertEquals(150000, server.account(1003).chips);
    }

    @Test
    public void exchangeSpendsChipsForGoldAndThanks() throws Exception {
        // gold.1000, gold.200, gold.50 (50 gold for 50,000 chips).
        exchange(2);

        assertDialogMessage(ShadowDialog.getLatestDialog(), R.string.dialog_message_payment_thanks);
        // 150,000 minus 50,000 leaves 100,000 chips, and the 50 gold brings carol from 300 to 350
        // gold.
        assertEquals(100000, server.account(1003).chips);
        assertEquals(350, server.account(1003).gold);
    }

    @Test
    public void exchangeBeyondTheChipsSaysNotEnoughChips() throws Exception {
        // 1,000 gold costs 800,000 chips; carol has 150,000.
        exchange(0);

        assertDialogMessage(ShadowDialog.getLatestDialog(), R.string.dialog_message_not_enough_chips_exchange);
        // A refused exchange leaves carol's 150,000 chips untouched.
        assertEquals(150000, server.account(1003).chips);
    }

    @Test
    public void paymentHistoryListsTheStandInsRows() throws Exception {
        activity.findViewById(R.id.tab_payment_history).performClick();
        ListView history = activity.findViewById(R.id.list_payment_history);
        // The history adapter appears only after the server's answer.
        waitFor(() -> history.getAdapter() != null);

        // carol's two payments of payments.txt: 500,000 chips credited, 200 gold not yet.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("500,000 chips", rowText(history, 0, R.id.txt_chips));
        assertEquals(activity.getString(R.string.yes), rowText(history, 0, R.id.txt_processed));
        assertEquals("200 gold", rowText(history, 1, R.id.txt_chips));
        assertEquals(activity.getString(R.string.no), rowText(history, 1, R.id.txt_processed));
    }

    private static String rowText(ListView list, int position, int viewId) {
        TextView view = list.getAdapter().getView(position, null, list).findViewById(viewId);
        return view.getText().toString();
    }

    /** Picks the exchange row, confirms, and waits for the server's answer. */
    private void exchange(int position) throws Exception {
        // Waits for the shop data, which the exchange rows need.
        waitFor(() -> ShopLoader.hasShop(activity));
        activity.findViewById(R.id.tab_exchange).performClick();
        ListView exchange = activity.findViewById(R.id.list_exchange);
        // The position indexes the exchange list: 0 is gold.1000 and 2 is gold.50.
        exchange.performItemClick(null, position, position);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when a newer dialog replaces the confirmation, which is the server's
        // answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
    }

    private static void assertDialogMessage(Dialog dialog, int messageId) {
        // android.R.id.message is the view that holds an AlertDialog's message text.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(dialog.getContext().getString(messageId), message.getText().toString());
    }
}
