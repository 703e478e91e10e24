/*
 * Exercises LobbyActivity against a StandinSession logged in as alice. Each test opens the lobby,
 * either with a chips_count extra or with the intent MainActivity starts, and waits until the list
 * holds at least one table. It then clicks tabs, the tab toggle and the hide-full and sort
 * buttons, and reads back the ids of the Table rows in list order. rows() skips any item that is
 * not a Table. filterRules calls the private applyFilters by reflection on hand-built tables to
 * pin down which format, variant and seating lands under which tab.
 */
package com.quataren.poker.app;

import static com.quataren.poker.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.poker.R;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import packet.TableList.Table;

@RunWith(RobolectricTestRunner.class)
public class LobbyActivityTest {
	private StandinSession session;
	private ActivityController<LobbyActivity> controller;
	private LobbyActivity lobby;

	@Before
	public void setUp() throws Exception {
		// A fresh session is made for each test. tearDown closes it and also expects open() to
		// have set the controller.
		session = new StandinSession("alice", "alice123");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		session.close();
	}

	private void open(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(LobbyActivity.class, intent).setup();
		lobby = controller.get();
		// open returns only once at least one Table row is listed, so callers can click tabs
		// straight away.
		idleUntil(() -> rows().size() > 0, "the list");
	}

	private void open() throws Exception {
		open(new Intent().putExtra("chips_count", 25000L));
	}

	/**
	 * Only Table items give an id, so any other adapter items are left out and the order of the
	 * tables is kept.
	 */
	private List<Integer> rows() {
		ListAdapter adapter = ((ListView) lobby.findViewById(R.id.list)).getAdapter();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Table) {
				ids.add(((Table) item).id);
			}
		}
		return ids;
	}

	private List<Integer> tab(int tabId) {
		// The rows are read right after the click with no wait, so the tab switch must refilter
		// already loaded tables at once. Tournament lists are waited on separately wherever they
		// are read.
		lobby.findViewById(tabId).performClick();
		return rows();
	}

	@Test
	public void playOnTheMainScreenListsTheStandinTablesUnderTheirTabs() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> main.get().findViewById(R.id.menu_online).isShown(), "the login");
		main.get().findViewById(R.id.menu_on_play).performClick();
		// MainActivity starts the lobby for a result. Building the lobby from this captured intent
		// means open() gets exactly the extras Main set.
		Intent play = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(LobbyActivity.class.getName(), play.getComponent().getClassName());
		// Main is paused before the lobby is built, so only one activity is resumed.
		main.pause();
		open(play);

		assertEquals(List.of(101), tab(R.id.tab_0));
		assertEquals(List.of(102, 106), tab(R.id.tab_1));
		assertEquals(List.of(103, 104), tab(R.id.tab_2));
		assertEquals(List.of(105), tab(R.id.tab_3));

		// The toggle switches the four tabs to the second set of tables. tab_3 then lists
		// tournaments, which load over the network, so they are waited on.
		lobby.findViewById(R.id.tab_toggle).performClick();
		assertEquals(List.of(201), tab(R.id.tab_0));
		assertEquals(List.of(202), tab(R.id.tab_1));
		assertEquals(List.of(203), tab(R.id.tab_2));
		lobby.findViewById(R.id.tab_3).performClick();
		idleUntil(() -> rows().size() == 4, "the tournaments");
		assertEquals(List.of(301, 302, 303, 304), rows());
	}

	/** The players column of a table's row. */
	private String players(int tableId) {
		ListView list = lobby.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Table t && t.id == tableId) {
				// getView with a null convertView inflates a fresh row, so the text shows the
				// adapter's current data for that table.
				return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_players)).getText().toString();
			}
		}
		// Returns null when the table is not listed under the current tab.
		return null;
	}

	@Test
	public void hideFullAndSortAct() throws Exception {
		// carol takes the seat that table 103's bot leaves free: the counts are the seats held.
		Socket carol = session.otherPlayer("carol", "carol123");
		// carol sits before the lobby opens, so the first list already counts her at table 103,
		// which gives 2/2.
		session.sit(carol, 103, 1);
		open();
		assertEquals(List.of(105), tab(R.id.tab_3));
		assertEquals("5/6", players(105));
		assertEquals(List.of(103, 104), tab(R.id.tab_2));
		assertEquals("2/2", players(103));
		// Hiding full tables drops 103 (2/2) from tab_2 and leaves 104. Table 105 at 5/6 stays
		// under tab_3.
		lobby.findViewById(R.id.btn_show_full_tables).performClick();
		assertEquals(List.of(104), rows());
		assertEquals(List.of(105), tab(R.id.tab_3));
		// carol leaves only after the full-table checks. The rows are not reloaded, so the lists
		// below do not depend on her.
		carol.close();

		assertEquals(List.of(102, 106), tab(R.id.tab_1));
		// Sorting flips the listed order of tab_1 from 102, 106 to 106, 102.
		lobby.findViewById(R.id.btn_sort).performClick();
		assertEquals(List.of(106, 102), rows());

		// Tournaments: with full ones hidden only the open MTTs are listed.
		lobby.findViewById(R.id.tab_toggle).performClick();
		lobby.findViewById(R.id.tab_3).performClick();
		idleUntil(() -> rows().size() > 0, "the list");
		// The hide-full button is still on here, so of the four tournaments only 302 and 301 are
		// listed.
		assertEquals(List.of(302, 301), rows());
	}

	@Test
	public void aRowOpensItsTableOrTournament() throws Exception {
		open();
		tab(R.id.tab_0);
		ListView list = lobby.findViewById(R.id.list);
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(lobby).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, intent.getIntExtra("id", 0));
		assertEquals(8, intent.getByteExtra("num_seats", (byte) 0));
		assertEquals("Tiny 1", intent.getStringExtra("table_name"));

		// The lobby is paused and resumed as it would be after starting TableActivity, so the
		// second click runs on a resumed lobby.
		controller.pause().resume();
		lobby.findViewById(R.id.tab_toggle).performClick();
		lobby.findViewById(R.id.tab_3).performClick();
		idleUntil(() -> rows().size() > 0, "the list");
		shadowOf(list).performItemClick(0);
		intent = shadowOf(lobby).getNextStartedActivity();
		assertEquals(MttInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(301L, intent.getLongExtra("mtt_id", 0));
		assertEquals("Daily Freeroll", intent.getStringExtra("mtt_name"));
	}

	private static Table table(int id, int seats, int players, int format, int buyIn, boolean started, int variant) {
		// The id is also passed as the short field, buyIn times 5 is the second amount, and the
		// eleventh argument is 0 for format 0 and buyIn / 10 otherwise; for example, buyIn 400
		// with format 1 gives 40.
		return new Table(id, (short) id, (byte) seats, (byte) players, 10, (byte) format, buyIn, buyIn * 5, started,
				false, format == 0 ? 0 : buyIn / 10, false, (byte) variant);
	}

	@Test
	public void filterRules() throws Exception {
		open();
		Table[] tables = {
				table(1, 6, 6, 0, 400, false, 0), // full cash table
				table(2, 6, 2, 0, 400, true, 0), // cash table whose started flag means nothing
				table(3, 6, 3, 1, 400, true, 0), // running sit & go with free seats
				table(4, 6, 2, 1, 400, false, 0), // sit & go
				table(5, 5, 1, 1, 400, false, 1), // bingo bango
				table(6, 8, 1, 1, 400, false, 2), // double-up
				table(7, 6, 1, 1, 400, false, 3), // variant 3: not listed
				table(8, 9, 1, 0, 100000, false, 0), // big cash table
		};
		Method applyFilters = LobbyActivity.class.getDeclaredMethod("applyFilters", Table[].class);
		applyFilters.setAccessible(true);
		// The array is cast to Object so it goes in as the single Table[] argument and is not
		// spread as varargs.
		applyFilters.invoke(lobby, (Object) tables);
		// Cash tables 1 and 2 are under tab_0 and the big cash table 8 is under tab_3. After the
		// toggle, the sit & gos 3 and 4 are under tab_0, variant 1 is under tab_1, variant 2 is
		// under tab_2, and variant 3 appears nowhere.
		assertEquals(List.of(1, 2), tab(R.id.tab_0));
		assertEquals(List.of(8), tab(R.id.tab_3));
		lobby.findViewById(R.id.tab_toggle).performClick();
		assertEquals(List.of(3, 4), tab(R.id.tab_0));
		assertEquals(List.of(5), tab(R.id.tab_1));
		assertEquals(List.of(6), tab(R.id.tab_2));

		// With full tables hidden and the filter run again, the toggled tab_0 drops the running
		// sit & go 3. Back on cash, tab_0 drops full table 1 but keeps table 2 whatever its
		// started flag.
		lobby.findViewById(R.id.btn_show_full_tables).performClick();
		applyFilters.invoke(lobby, (Object) tables);
		assertEquals(List.of(4), tab(R.id.tab_0));
		lobby.findViewById(R.id.tab_toggle).performClick();
		assertEquals(List.of(2), tab(R.id.tab_0));
	}
}
