/*
 * Drives the blackjack dialog, opened from MainActivity under Robolectric, against a server
 * session: dealing, standing, a second round, and a bet refused for lack of chips. After each
 * click the test runs the main looper in 100 ms steps until a view shows the reply. forceDeck
 * fixes the cards before each deal, so counts, results and chip totals can be asserted exactly.
 * Chips are read from account 1001 on the server.
 */
package com.quataren.blackjack;

import static com.quataren.poker.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.app.MainActivity;
import com.quataren.poker.app.StandinSession;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Blackjack, opened from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BlackjackDialogTest {
    private StandinSession session;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new session, closed in tearDown.
        session = new StandinSession("alice", "alice123");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Reads the text of a view found anywhere in the dialog.
     */
    private static String text(BlackjackDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock moving on, until done holds. */
    private static void playUntil(java.util.function.BooleanSupplier done, String what) throws InterruptedException {
        idleUntil(() -> {
            // Each pass moves the looper clock on by 100 ms, so delayed posts run before done is
            // checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, what);
    }

    private static BlackjackDialog openBlackjack() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The blackjack entry is clicked only once the online menu shows it.
        idleUntil(() -> main.findViewById(R.id.menu_on_blackjack).isShown(), "the online menu");
        main.findViewById(R.id.menu_on_blackjack).performClick();
        // The click opens the dialog, which is taken as the newest dialog Robolectric has
        // recorded.
        BlackjackDialog dialog = (BlackjackDialog) ShadowDialog.getLatestDialog();
        // Both tests start from here, with the dialog ready to deal.
        playUntil(() -> dialog.findViewById(R.id.btn_deal).isEnabled(), "the deal button");
        return dialog;
    }

    @Test
    public void roundDealtAndStoodShowsItsResult() throws Exception {
        BlackjackDialog dialog = openBlackjack();

        // You K 9 (19), the dealer 9 7, then K: 26, bust.
        session.server.games().forceDeck(37, 7, 33, 5, 11);
        dialog.findViewById(R.id.btn_deal).performClick();
        playUntil(() -> dialog.findViewById(R.id.btn_stand).isEnabled(), "the dealt round");
        assertEquals("19", text(dialog, R.id.hand_first, R.id.txt_count));
        // The dealer's count shows only the first card, 9, while the round is open.
        assertEquals("9", text(dialog, R.id.hand_dealer, R.id.txt_count));

        dialog.findViewById(R.id.btn_stand).performClick();
        playUntil(() -> dialog.findViewById(R.id.result_view).isShown(), "the result");
        // The dealer busts, so the 100 stake wins and the account goes from 25000 to 25100; the
        // second test shows the same 25000 start.
        assertEquals("You won 100", text(dialog, R.id.txt_result));
        assertEquals("26", text(dialog, R.id.hand_dealer, R.id.txt_count));
        assertTrue(dialog.findViewById(R.id.btn_deal).isShown());
        assertEquals(25100, session.server.account(1001).chips);

        // The next round clears the table: you 2 3 (5), the dealer 10 and a hidden J.
        session.server.games().forceDeck(0, 8, 1, 9);
        // Deal has to be enabled again before it is clicked for the second round.
        playUntil(() -> dialog.findViewById(R.id.btn_deal).isEnabled(), "the deal button");
        dialog.findViewById(R.id.btn_deal).performClick();
        playUntil(() -> dialog.findViewById(R.id.btn_stand).isEnabled(), "the second round");
        assertEquals("5", text(dialog, R.id.hand_first, R.id.txt_count));
        // The hand holds only the two new cards, so the first round's cards were cleared.
        assertEquals(2, ((HandView) dialog.findViewById(R.id.hand_first)).getCardCount());
        assertEquals("10", text(dialog, R.id.hand_dealer, R.id.txt_count));
        // The result view from the first round is hidden again.
        assertTrue(!dialog.findViewById(R.id.result_view).isShown());
    }

    @Test
    public void aBetAboveTheChipsIsRefusedAndASmallerOneDeals() throws Exception {
        // A stored bet of 30000, above the 25000 chips the account starts with.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("blackjack_bet", 30000).commit();
        BlackjackDialog dialog = openBlackjack();
        dialog.findViewById(R.id.btn_deal).performClick();
        playUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the refusal");
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not enough chips", shadowOf(refusal).getTitle().toString());

        // The negative button dismisses the refusal, and the test then waits for the bet panel to
        // come back.
        refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        playUntil(() -> dialog.findViewById(R.id.btn_deal).isShown() && dialog.findViewById(R.id.btn_deal).isEnabled(),
                "the bet panel");
        ((Blackjack) dialog.findViewById(R.id.blackjack)).onConfirm(100);
        session.server.games().forceDeck(0, 8, 1, 9); // no blackjack, so the round stays open
        dialog.findViewById(R.id.btn_deal).performClick();
        playUntil(() -> dialog.findViewById(R.id.btn_stand).isEnabled(), "the dealt round");
        // The 100 stake is taken while the round stays open: 25000 less 100 gives 24900.
        assertEquals(24900, session.server.account(1001).chips);
    }

    /**
     * Searches inside one hand view, because hand_first and hand_dealer each hold their own
     * txt_count.
     */
    private static String text(BlackjackDialog dialog, int hand, int id) {
        return ((TextView) dialog.findViewById(hand).findViewById(id)).getText().toString();
    }
}
