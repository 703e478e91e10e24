package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.poker.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.client.state.CountryFlags;
import app.data.remote.StandInRpc;
import packet.DuelState;

@RunWith(RobolectricTestRunner.class)
public class DuelActivityTest {
	private StandinSession session;
	private ActivityController<DuelActivity> controller;
	private DuelActivity screen;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		session.close();
	}

	/** alice (country 10) with chips; the duel offer comes after offerMs. */
	private void open(long chips, int country, long offerMs) throws Exception {
		// These are the extras the main screen fills in too; the main-screen test checks its
		// chips_count.
		open(new Intent().putExtra("chips_count", chips).putExtra("country_id", country), offerMs);
	}

	private void open(Intent intent, long offerMs) throws Exception {
		// The main-screen test makes its own session before calling open, so the check keeps a
		// single login per test.
		if (session == null) {
			session = new StandinSession("alice", "alice123");
			StandInRpc.pointAt(RuntimeEnvironment.getApplication(), session.server);
		}
		// Set before the activity is built so that a later start click sees it: 100 ms lets the
		// offer arrive quickly, while 60000 keeps alice waiting in the queue.
		session.server.duelOfferMs = offerMs;
		controller = Robolectric.buildActivity(DuelActivity.class, intent).setup();
		screen = controller.get();
		// The tabs become visible only after the screen's first load, so tests can read the screen
		// once this returns.
		waitFor(() -> screen.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the names straight from the adapter, so the list reflects the current sort order.
	 */
	private List<String> rows() {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.list)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((DuelState.Duel) adapter.getItem(i)).name);
		}
		return names;
	}

	@Test
	public void showsTheRivalsAndTheirStats() throws Exception {
		open(25000, 10, 1000);
		// 120 games played means the stats have arrived; 70 and 50 wins make those 120, and 70/120
		// shows as 58% and 50/120 as 42%.
		waitFor(() -> "120".equals(text(R.id.txt_games_played_country1)));

		assertTrue(text(R.id.txt_duel_info).contains(CountryFlags.getInstance().getCountryName(20)));
		assertEquals(CountryFlags.getInstance().getCountryName(10), text(R.id.txt_country_1));
		assertEquals("70", text(R.id.txt_wins_country1));
		assertEquals("50", text(R.id.txt_wins_country2));
		assertEquals("58%", text(R.id.txt_winning_percentage_country1));
		assertEquals("42%", text(R.id.txt_winning_percentage_country2));
		// 5% of the chips, down to hundreds.
		assertTrue(text(R.id.btn_set_buyin).contains("1,200"));
	}

	@Test
	public void theMainScreenOpensDuelsForThePlayersCountry() throws Exception {
		session = new StandinSession("alice", "alice123");
		StandInRpc.pointAt(RuntimeEnvironment.getApplication(), session.server);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> main.get().findViewById(R.id.user_chips).isShown());
		main.get().findViewById(R.id.menu_on_duels).performClick();
		Intent duels = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop().destroy();

		// The main screen passes alice's 25,000 chips, and its intent is then reused to open the
		// duel screen.
		assertEquals(25000L, duels.getLongExtra("chips_count", 0));
		open(duels, 1000);
		assertTrue(text(R.id.txt_duel_info).contains(CountryFlags.getInstance().getCountryName(20)));
	}

	@Test
	public void countryWithoutRivalsShowsNoStats() throws Exception {
		open(25000, 50, 1000);

		assertEquals(screen.getString(R.string.duel_info_text_not_available), text(R.id.txt_duel_info));
		assertEquals(View.GONE, screen.findViewById(R.id.table_stats).getVisibility());
	}

	@Test
	public void watchTabListsTheRunningDuelsBestRankFirst() throws Exception {
		open(25000, 10, 1000);
		// Sorting before any list arrived keeps the empty list.
		screen.findViewById(R.id.btn_sort).performClick();
		// Two clicks on an empty list must neither fail nor add rows; the list that arrives later
		// still comes in best-rank order.
		screen.findViewById(R.id.btn_sort).performClick();

		screen.findViewById(R.id.tab_watch).performClick();
		waitFor(() -> rows().size() == 3);
		assertEquals(List.of("France vs Germany", "Brazil vs Portugal", "Italy vs Spain"), rows());

		screen.findViewById(R.id.btn_sort).performClick();
		assertEquals(List.of("Italy vs Spain", "Brazil vs Portugal", "France vs Germany"), rows());

		((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Intent table = shadowOf(screen).getNextStartedActivity();
		assertEquals(601, table.getIntExtra("id", 0));
		assertEquals(2, table.getByteExtra("num_seats", (byte) 0));
	}

	@Test
	public void anOfferIsAcceptedAndOpensTheDuelTable() throws Exception {
		open(25000, 10, 100);
		screen.findViewById(R.id.btn_start_duel).performClick();
		// The loading text appears while alice waits in the queue for an offer.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_text).getVisibility());

		// The screen finishes once it has started the duel table.
		waitFor(() -> screen.isFinishing());
		Intent table = shadowOf(screen).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(700, table.getIntExtra("id", 0));
		assertEquals(2, table.getByteExtra("num_seats", (byte) 0));
		assertTrue(table.getBooleanExtra("auto_seat_me", false));
		// The same buy-in the button showed: 5% of 25,000 chips is 1,250, which drops to 1,200.
		assertEquals(1200L, table.getLongExtra("duel_buyin", 0));
		assertEquals("Robot", session.server.tables().seatName(700, 0));
	}

	@Test
	public void leavingTheQueueCancelsTheRequest() throws Exception {
		open(25000, 10, 60000);
		screen.findViewById(R.id.btn_start_duel).performClick();
		waitFor(() -> session.server.inDuelQueue(1001));

		screen.onBackPressed();
		waitFor(() -> !session.server.inDuelQueue(1001));
		// Leaving the queue must not open any table.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void tooFewChipsAsksForChipsInsteadOfStarting() throws Exception {
		// 50 chips cannot cover a buy-in, so a dialog asking for chips appears instead of the
		// queue.
		open(50, 10, 100);
		screen.findViewById(R.id.btn_start_duel).performClick();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, screen.findViewById(R.id.loading_text).getVisibility());
		// The pause gives any stray queue request time to reach the server before the check that
		// none arrived.
		Thread.sleep(300);
		assertFalse(session.server.inDuelQueue(1001));
	}
}
