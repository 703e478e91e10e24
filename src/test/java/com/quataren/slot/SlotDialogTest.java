/*
 * Drives the slot machine dialog that the main screen opens once the user is logged in. The test
 * can steer the session's server (forceGrid) and read what it did (lastCells, lastWin, account).
 * openSlots logs in, waits for the online menu, opens Slots and gives the dialog's window focus.
 * spinToTheEnd moves the main looper forward one frame at a time and draws the window until the
 * machine reports the board idle. Every test calls openSlots, which sets the session that tearDown
 * closes.
 */
package com.quataren.slot;

import static com.quataren.poker.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.app.GetChipsActivity;
import com.quataren.poker.app.MainActivity;
import com.quataren.poker.app.StandinSession;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import app.slot.SlotSymbol;

/** The slot machine, opened from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SlotDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandinSession session;
    private MainActivity main;

    @After
    public void tearDown() {
        session.close();
    }

    /** Logs in, opens Slots from the main screen and gives its window the focus, as the device does. */
    private SlotDialog openSlots(String user, String password) throws Exception {
        // The session is created before MainActivity is built.
        session = new StandinSession(user, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Slots menu item is only shown once the login through the session has finished, so
        // this wait must come before the click.
        idleUntil(() -> main.findViewById(R.id.menu_on_slots).isShown(), "the online menu");
        main.findViewById(R.id.menu_on_slots).performClick();
        // Runs the work posted by the click so the dialog exists before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        SlotDialog dialog = (SlotDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        return dialog;
    }

    /** Draws a frame every frameMillis or more, as the display does, until the reels stop. */
    private static void spinToTheEnd(SlotDialog dialog, int frameMillis) throws InterruptedException {
        SlotMachine machine = dialog.findViewById(R.id.slot_machine);
        View screen = dialog.getWindow().getDecorView();
        // The bitmap matches the window's size, so draw gets a full-size canvas on each frame, as
        // it would on a display.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Each pass advances the clock by frameMillis, draws once, and then checks isBoardBusy.
        // The wait ends on the first frame after which the board is no longer busy.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frameMillis));
            screen.draw(canvas);
            return !machine.isBoardBusy();
        }, "the reels to stop");
        // Runs the tasks still queued when the reels stop, so the results are in place before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SlotDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void spinShowsTheGridAndTheWonAmount() throws Exception {
        SlotDialog dialog = openSlots("alice", "alice123");
        // Blueberries on the first three reels: each of the 20 lines pays 5 per chip.
        session.server.games().forceGrid(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6});
        dialog.findViewById(R.id.btn_spin).performClick();
        spinToTheEnd(dialog, 16);

        List<SlotColumn> columns = ((Board) dialog.findViewById(R.id.slot_board)).getColumns();
        List<?> symbols = SlotSymbol.getSymbols(app);
        byte[] cells = session.server.games().lastCells;
        // Cells are indexed column * 3 + row. For example, column 3, row 0 is cells[9] = 1, and it
        // is compared with getResult()[2] of the fourth reel.
        for (int column = 0; column < 5; column++) {
            for (int row = 0; row < 3; row++) {
                // The reel holds its symbols from the bottom row up; the server sends the top first.
                assertEquals("reel " + column + " row " + row, symbols.get(cells[column * 3 + row]),
                        columns.get(column).getResult()[2 - row]);
            }
        }
        // The forced grid pays 5 on each of the 20 lines: 20 × 5 = 100. The server's win and the
        // shown text must both give that amount.
        assertEquals(100, session.server.games().lastWin);
        assertEquals("100", text(dialog, R.id.txt_won));
    }

    @Test
    public void reelsStopOnADisplayOf120Hz() throws Exception {
        SlotDialog dialog = openSlots("alice", "alice123");
        // With the choreographer paused, only the frames move the clock: 8 ms apart, the reels
        // step every other frame.
        ShadowChoreographer.setPaused(true);
        // This test has no assertion of its own. It passes when spinToTheEnd sees the board go
        // idle with frames only 8 ms apart.
        dialog.findViewById(R.id.btn_spin).performClick();
        spinToTheEnd(dialog, 8);
    }

    @Test
    public void payTableShows() throws Exception {
        SlotDialog dialog = openSlots("alice", "alice123");
        ViewGroup payTable = dialog.findViewById(R.id.pay_table_view);
        dialog.findViewById(R.id.btn_pay_table).performClick();
        // The pay table is filled after the click, so the test waits for item 0 to have text
        // before it checks visibility.
        idleUntil(() -> text(payTable, 0).length() > 0, "the pay table");

        assertTrue(payTable.isShown());
        assertFalse(dialog.findViewById(R.id.slot_board).isShown());
        // Blueberry (slot_symbols.txt: 0|5|10|25) and Star (10|50|250|1000), highest count first.
        assertEquals("5\u00a0\u00a025\n4\u00a0\u00a010\n3\u00a0\u00a05", text(payTable, 0));
        // Item 9 is the last of the ten. Star's top pay of 1000 is shown as 1K. Blueberry's count
        // of 2 pays 0, so it gets no line in item 0, while Star lists all four counts.
        // Non-breaking spaces separate each count from its pay.
        assertEquals("5\u00a0\u00a01K\n4\u00a0\u00a0250\n3\u00a0\u00a050\n2\u00a0\u00a010", text(payTable, 9));
    }

    /** The text of the pay table's item (0..9). */
    private static String text(ViewGroup payTable, int item) {
        // Items are laid out in rows of five: item 9 is row 1, child 4, and item 0 is row 0, child
        // 0.
        ViewGroup row = (ViewGroup) payTable.getChildAt(item / 5);
        return ((TextView) row.getChildAt(item % 5).findViewById(R.id.txt)).getText().toString();
    }

    @Test
    public void notEnoughChipsOffersChips() throws Exception {
        // 100000 a line on 20 lines, where bob has 8000 chips.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("slots_bet", 7).commit();
        // The bet preference is written before the dialog is opened, so it is already in place
        // when the dialog is created.
        SlotDialog dialog = openSlots("bob", "bob123");
        dialog.findViewById(R.id.btn_spin).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the not enough chips alert");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // 100000 a line × 20 lines = 2,000,000, formatted with grouping commas.
        assertEquals("You need 2,000,000 chips for this spin.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the alert leads the main screen to start GetChipsActivity.
        assertEquals(GetChipsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The account still holds 8000 chips, so the refused spin took nothing.
        assertEquals(8000, session.server.account(1002).chips);
    }
}
