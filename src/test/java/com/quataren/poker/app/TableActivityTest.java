package com.quataren.poker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.shop.ShopProduct;
import com.quataren.poker.widget.AmountChooser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import app.client.state.LobbyCache;
import app.data.cache.ShopLoader;
import app.data.remote.StandInRpc;
import app.dialog.AmountDialog;
import app.records.ValueRecord;
import app.dialog.ChatDialog;
import app.dialog.ShopDialog;
import packet.EntryListMessage;
import app.wire.Message2;
import protocol.messages.LongWithOptionalMessage;
import protocol.messages.OptionalFieldsMessage;
import standin.GameServer;

/**
 * The table against the stand-in server (in-process): join, sit, a hand, chat, leave, and the
 * rules the actions rest on. Table 102 of the stand-in has 6 seats, blinds 50/100, buy-in
 * 2000-10000 and the bot "Robot" on seat 0; the hero is alice (25000 chips).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TableActivityTest {
	private StandinSession session;
	private GameServer server;
	private ActivityController<TableActivity> controller;
	private TableActivity table;

	@Before
	public void setUp() throws Exception {
		startStandin();
	}

	private void startStandin() throws Exception {
		session = new StandinSession("alice", "alice123");
		server = session.server;
		server.tables().botDelayMs = 20;
		server.tables().firstHandMs = 50;
		server.tables().nextHandMs = 200;
	}

	@After
	public void tearDown() {
		if (controller != null && !table.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		session.service.onUnbind(null);
		session.close();
	}

	/** Restarts the stand-in on a copy of its data in which edit has changed one file. */
	private void restartStandin(String file, UnaryOperator<String> edit) throws Exception {
		Path data = Files.createTempDirectory("standin");
		try (Stream<Path> files = Files.list(Path.of("stubs/server/data"))) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, data.resolve(f.getFileName()));
			}
		}
		Files.writeString(data.resolve(file), edit.apply(Files.readString(data.resolve(file))));
		session.close();
		System.setProperty("standin.data", data.toString());
		try {
			startStandin();
		} finally {
			System.clearProperty("standin.data");
		}
	}

	/** Opens a table as a rejoin, a friend's row or an invitation does: with its id alone. */
	private void openById(int tableId) throws Exception {
		controller = Robolectric.buildActivity(TableActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), TableActivity.class).putExtra("id", tableId)).setup();
		table = controller.get();
		waitFor(() -> log().contains("Connected to table"));
	}

	private void open(int tableId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class)
				.putExtra("id", tableId).putExtra("num_seats", (byte) 6);
		controller = Robolectric.buildActivity(TableActivity.class, intent).setup();
		table = controller.get();
		waitFor(() -> log().contains("Connected to table") || log().contains("Reconnected"));
	}

	/** Runs the main looper one message at a time until the condition holds. */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; log:\n" + (table != null ? log() : ""), System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** Runs the main looper for ms milliseconds, its clock moving along. */
	private static void runFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}

	private View seat(int seat) {
		int[] ids = {R.id.player0, R.id.player1, R.id.player2, R.id.player3, R.id.player4, R.id.player5, R.id.player6, R.id.player7};
		return table.findViewById(ids[seat]);
	}

	private String name(int seat) {
		return ((TextView) seat(seat).findViewById(R.id.txt_name)).getText().toString();
	}

	private String stack(int seat) {
		return ((TextView) seat(seat).findViewById(R.id.txt_stack)).getText().toString();
	}

	private String log() {
		return ((TextView) table.findViewById(R.id.log)).getText().toString();
	}

	private boolean actButtonsShown() {
		return table.findViewById(R.id.act_buttons).getVisibility() == View.VISIBLE;
	}

	/** Waits for the act buttons and presses one. */
	private void act(int buttonId) throws InterruptedException {
		waitFor(() -> actButtonsShown() && table.findViewById(buttonId).isEnabled());
		table.findViewById(buttonId).performClick();
	}

	/** Sits on seat 1 and buys in for the least (the dialog starts at the minimum). */
	private void sitAndBuyIn() throws InterruptedException {
		seat(1).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AmountDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> log().contains("alice bought in for"));
	}

	private void chat(String text) {
		table.findViewById(R.id.button_chat).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ChatDialog);
		((EditText) d.findViewById(R.id.chat_field)).setText(text);
		d.findViewById(R.id.btn_send).performClick();
	}

	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void joinAsSpectatorShowsTheSeatedPlayers() throws Exception {
		open(102);
		assertEquals("Robot", name(0));
		assertEquals(View.VISIBLE, seat(0).getVisibility());
		assertTrue(stack(0).contains("10,000"));
		// the empty seats offer to sit; the table has not dealt yet (no dealer)
		assertEquals(View.VISIBLE, seat(1).findViewById(R.id.btn_join).getVisibility());
		assertTrue(log().contains("Connected to table"));
	}

	@Test
	public void aTableOpenedWithoutItsSeatCountGrowsToTheSeatsItIsToldOf() throws Exception {
		// without its bot, table 101 deals the button first to the lowest seat: bob's seat 5
		restartStandin("tables.txt", t -> t.replace("101 | 1    | 8     | 1 ", "101 | 1    | 8     | 0 "));
		Socket bob = session.otherPlayer("bob", "bob123");
		session.sit(bob, 101, 5);
		openById(101);
		assertEquals("bob", name(5));
		// a later sit on a higher seat grows it again; the spectator may sit on the seat between
		Socket carol = session.otherPlayer("carol", "carol123");
		session.sit(carol, 101, 7);
		waitFor(() -> "carol".equals(name(7)));
		assertEquals(View.VISIBLE, seat(7).getVisibility());
		assertEquals(View.VISIBLE, seat(6).findViewById(R.id.btn_join).getVisibility());
		// once dealt, the table opened afresh shows the button on seat 5
		StandinSession.send(bob, new LongWithOptionalMessage(101, 400, (byte) -1));
		StandinSession.send(carol, new LongWithOptionalMessage(101, 400, (byte) -1));
		waitFor(() -> table.findViewById(R.id.dealer5).getVisibility() == View.VISIBLE);
		controller.pause().stop().destroy();
		openById(101);
		assertEquals(View.VISIBLE, table.findViewById(R.id.dealer5).getVisibility());
	}

	@Test
	public void theFirstInviteTapListsTheFriendsOnline() throws Exception {
		session.otherPlayer("bob", "bob123");
		open(102);
		sitAndBuyIn();
		LobbyCache.getInstance().onMessage(new Message2(13)); // the friend cache emptied
		seat(2).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("bob", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void aServerAlertShowsItsDialogAtTheTable() throws Exception {
		// The stand-in sends alert.text (type 20) after the login: a copy of its data sets one.
		restartStandin("settings.properties", p -> p + "\nalert.text=Restart in 5 minutes\n");
		open(102);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("Restart in 5 minutes", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void sitAndBuyIn_closingTheDialogBuysNothing() throws Exception {
		open(102);
		seat(1).performClick();
		waitFor(() -> "alice".equals(name(1)) && ShadowDialog.getLatestDialog() instanceof AmountDialog);
		// Cancel leaves the seat without chips
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		runFor(300);
		assertEquals(25000, server.account(1001).chips);
		assertFalse(log().contains("bought in"));
	}

	@Test
	public void sittingWithoutTheBuyInIsRefused() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_alias", "bob").putString("user_password", "bob123").commit();
		open(104); // buy-in from 40,000; bob has 8,000
		seat(1).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("Not enough chips", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// no seat offers to sit any more
		assertEquals(View.INVISIBLE, seat(2).findViewById(R.id.btn_join).getVisibility());
		assertEquals(8000, server.account(1002).chips);
	}

	@Test
	public void sitsAndBuysIn() throws Exception {
		open(102);
		sitAndBuyIn();
		assertEquals(23000, server.account(1001).chips);
		assertEquals("alice", name(1));
	}

	@Test
	public void aHandWithCheckCallBetAndFoldReachesThePotAndTheNextHand() throws Exception {
		open(102);
		sitAndBuyIn();
		// Hand 1: the bot deals (small blind) and calls; alice, big blind, checks
		act(R.id.button_check);
		waitFor(() -> log().contains("Flop"));
		TextView total = table.findViewById(R.id.total_pot);
		assertEquals("200", total.getText().toString());
		// the pot image follows the blinds: 200 is below 5 big blinds
		ImageView potImage = table.findViewById(R.id.pot0).findViewById(R.id.img_pot);
		assertEquals(R.drawable.pot0, shadowOf(potImage.getDrawable()).getCreatedFromResId());
		// flop: alice bets the least (one big blind), the bot calls
		act(R.id.button_bet);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AmountDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> log().contains("Robot called to 100"));
		waitFor(() -> "400".equals(total.getText().toString()));
		// turn and river: alice checks; on the river the bot bets and alice folds
		act(R.id.button_check);
		waitFor(() -> log().contains("River"));
		act(R.id.button_check);
		waitFor(() -> log().contains("Robot bet"));
		act(R.id.button_check); // Check/Fold reads "Fold" when facing a bet
		waitFor(() -> log().contains("Robot won \u00a3500"));
		assertTrue(log().contains("alice folded"));
		// Hand 2: alice deals; she calls the big blind
		waitFor(() -> count(log(), "You were dealt") == 2);
		act(R.id.button_call);
		waitFor(() -> log().contains("alice called to 100"));
	}

	@Test
	public void preCheckAndPreFoldActWithoutTheButtons() throws Exception {
		server.tables().botDelayMs = 300;
		open(102);
		sitAndBuyIn();
		// pre-check while the bot (small blind) thinks: alice checks her big blind by itself
		waitFor(() -> table.findViewById(R.id.button_precheck).isEnabled());
		table.findViewById(R.id.button_precheck).performClick();
		waitFor(() -> log().contains("alice checked"));
		assertFalse(actButtonsShown());
		for (String street : new String[] {"Flop", "Turn", "River"}) {
			waitFor(() -> log().contains(street));
			act(R.id.button_check);
		}
		// pre-check/fold on the river: the bot bets, so alice folds
		waitFor(() -> table.findViewById(R.id.button_precheckfold).isEnabled());
		table.findViewById(R.id.button_precheckfold).performClick();
		waitFor(() -> log().contains("alice folded"));
		assertTrue(log().contains("Robot bet"));
	}

	@Test
	public void allInShowsAndTheShowdownPaysTheWinner() throws Exception {
		server.tables().nextHandMs = 5000; // the stacks are redrawn 2 s after the hand
		open(102);
		sitAndBuyIn();
		act(R.id.button_check);
		act(R.id.button_bet);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AmountDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// the slider's end is the whole stack
		SeekBar slider = d.findViewById(R.id.amount_slider);
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
		assertEquals(1900, ((AmountDialog) d).getChooser().getAmount());
		d.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> log().contains("alice went all in with 1,900"));
		assertTrue(name(1).startsWith("All in"));
		waitFor(() -> log().contains("showed"));
		waitFor(() -> log().contains(" won \u00a3"));
		runFor(2500);
		// a tie splits the pot
		String won = log().contains("alice won \u00a34,000") ? "4,000" : log().contains("alice won \u00a32,000") ? "2,000" : "0";
		assertEquals("\u00a3" + won, stack(1));
	}

	@Test
	public void chatShowsTheBubbleAndMuteHidesThatPlayersLines() throws Exception {
		open(102);
		chat("hello");
		waitFor(() -> log().contains("Robot: Hi alice, good luck!"));
		assertTrue(log().contains("(spec) alice: hello"));
		TextView bubble = seat(0).findViewById(R.id.txt_chat_bubble);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("Hi alice, good luck!", bubble.getText().toString());
		chat("/mute Robot");
		assertTrue(log().contains("Muted Robot"));
		chat("again");
		waitFor(() -> log().contains("alice: again"));
		runFor(500);
		assertEquals(1, count(log(), "Robot: Hi alice"));
	}

	@Test
	public void leaveAsksWhenSeatedAndLeaves() throws Exception {
		open(102);
		sitAndBuyIn();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(ask);
		assertFalse(table.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(table.isFinishing());
		// the server frees the seat and banks what was left of the buy-in
		waitFor(() -> server.tables().seatName(102, 1) == null);
		assertTrue(server.account(1001).chips >= 23000);
	}

	@Test
	public void rejoinRestoresTheSeat() throws Exception {
		open(102);
		sitAndBuyIn();
		// the screen goes away without leaving; the seat stays and a new screen gets it back (45)
		controller.pause().stop().destroy();
		open(102);
		assertTrue(log().contains("Reconnected"));
		assertEquals(View.VISIBLE, seat(1).findViewById(R.id.player_view).getVisibility());
		// alice is in the hand: her turn comes back to her
		act(R.id.button_check);
		waitFor(() -> log().contains("alice checked"));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Taps a seated player and waits for the profile (7) in the info dialog. */
	private Dialog profileOf(int seat) throws InterruptedException {
		seat(seat).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		waitFor(() -> info.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
		return info;
	}

	@Test
	public void aRobotsProfileShowsItsChips() throws Exception {
		open(102);
		Dialog info = profileOf(0);
		assertEquals("Robot", text(info, R.id.txt_info_name));
		assertEquals("\u00a310,000", text(info, R.id.txt_info_chips));
		assertEquals("-", text(info, R.id.txt_info_age));
	}

	@Test
	public void uncheckingFriendEndsTheFriendshipOnBothSides() throws Exception {
		Socket bob = session.otherPlayer("bob", "bob123");
		session.sit(bob, 102, 2);
		open(102);
		CheckBox friend = profileOf(2).findViewById(R.id.btn_friend);
		assertTrue(friend.isShown() && friend.isChecked());
		friend.performClick();
		// bob is told (17, kind 5, alice) ...
		DataInputStream in = new DataInputStream(bob.getInputStream());
		byte[] frame;
		do {
			frame = new byte[in.readShort()];
			in.readFully(frame);
		} while ((frame[0] & 63) != 17);
		assertEquals(5, frame[1]);
		bob.close();
		// ... and alice's friend list no longer has him
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		waitFor(() -> friends.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
		friends.findViewById(R.id.btn_offline).performClick();
		ListView list = friends.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("dave", ((EntryListMessage.Entry) list.getAdapter().getItem(0)).label);
	}

	@Test
	public void aGiftBoughtForASeatShowsThereWithItsPicture() throws Exception {
		StandInRpc.pointAt(RuntimeEnvironment.getApplication(), server);
		ShopLoader.getShop(RuntimeEnvironment.getApplication());
		waitFor(() -> ShopLoader.hasShop(RuntimeEnvironment.getApplication()));
		open(102);
		sitAndBuyIn();
		profileOf(0).findViewById(R.id.btn_gift).performClick();
		Dialog shop = ShadowDialog.getLatestDialog();
		assertTrue(shop instanceof ShopDialog);
		GridView grid = shop.findViewById(R.id.grid);
		assertEquals("Coffee", ((ShopProduct) grid.getItemAtPosition(0)).name);
		grid.performItemClick(null, 0, 0);
		shop.findViewById(R.id.btn_buy_one).performClick();
		ImageView gift = table.findViewById(R.id.product0);
		waitFor(() -> gift.getVisibility() == View.VISIBLE && gift.getDrawable() != null);
		// the picture starts at its seat's left edge
		assertEquals(seat(0).getLeft(), gift.getLeft() + gift.getPaddingLeft());
		assertEquals(View.INVISIBLE, table.findViewById(R.id.product1).getVisibility());
		assertEquals(25000 - 2000 - 500, server.account(1001).chips);
	}

	@Test
	public void tournamentStartAsksAtTheTableAndATableLeftWithTooFewMovesItsPlayers() throws Exception {
		// bob signs up first, then alice: Daily Freeroll's 4 robots and the two are seated in turn
		// at its 2 tables of 5, bob at table 30101 and alice at the last one, 30102
		Socket bob = session.otherPlayer("bob", "bob123");
		StandinSession.send(bob, ValueRecord.ofType0(301));
		open(102);
		waitFor(() -> server.account(1002).chips == 8000 - 1100);
		session.service.sendMttSignup(301);
		waitFor(() -> server.account(1001).chips == 25000 - 1100);
		server.aheadMs = 60000; // it starts a minute after the server
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		androidx.appcompat.app.AlertDialog start = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Your tournament is starting. Go to your table now?",
				((TextView) start.findViewById(android.R.id.message)).getText().toString());
		start.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		openStarted();
		assertEquals(30102, table.getTableId());
		waitFor(() -> log().contains("Reconnected") && "alice".equals(server.tables().seatName(30102, 2)));

		// bob leaves: the 5 left fit at one table, so the last closes and alice moves to 30101
		StandinSession.send(bob, new OptionalFieldsMessage(30101));
		String moved = "You were moved to another table.";
		long end = System.currentTimeMillis() + 10000;
		while (!moved.equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue("no move; log:\n" + log(), System.currentTimeMillis() < end);
			runFor(50); // the app moves 5 s after the last action it showed
		}
		openStarted();
		assertEquals(30101, table.getTableId());
		waitFor(() -> log().contains("You were moved to this table.") && log().contains("Reconnected"));
		assertEquals("alice", server.tables().seatName(30101, 4));
	}

	/** Opens the table screen that the last one started. */
	private void openStarted() {
		Intent intent = shadowOf(table).getNextStartedActivity();
		controller = Robolectric.buildActivity(TableActivity.class, intent).setup();
		table = controller.get();
	}

	@Test
	public void amountChooserKeepsToItsLimitsAndSteps() {
		AmountDialog dialog = new AmountDialog(RuntimeEnvironment.getApplication(), new AmountChooser.AmountListener() {
			public void onConfirm(long amount) {
			}

			public void onCancel() {
			}
		}, false);
		AmountChooser chooser = dialog.getChooser();
		View minus = dialog.findViewById(R.id.btn_decrement);
		View plus = dialog.findViewById(R.id.btn_increment);
		chooser.configure(1, 100, 1000, 0);
		assertEquals(100, chooser.getAmount());
		assertFalse(minus.isEnabled());
		plus.performClick(); // min 100: steps of 10
		assertEquals(110, chooser.getAmount());
		minus.performClick();
		minus.performClick();
		assertEquals(100, chooser.getAmount());
		chooser.configure(2, 2000, 10000, 10000);
		assertEquals(10000, chooser.getAmount());
		assertFalse(plus.isEnabled());
		minus.performClick(); // min 2000: steps of 100
		assertEquals(9900, chooser.getAmount());
		// a step that rounds past the top stops at the top
		chooser.configure(1, 40, 107, 105);
		plus.performClick();
		assertEquals(107, chooser.getAmount());
	}
}
