package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.poker.R;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import packet.EntryListMessage;

/**
 * Friends against the stand-in, as alice: friends bob and dave, carol asked alice, alice asked
 * erin (data/friends.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
	private StandinSession session;
	private ActivityController<FriendsActivity> controller;
	private FriendsActivity screen;
	/**
	 * Bob's connection; closing it takes bob offline on the server.
	 */
	private Socket bob;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(FriendsActivity.class).setup();
		screen = controller.get();
		// The asterisk marks a waiting request, carol's, so it shows only after the lists have
		// come in.
		waitFor(() -> requestsTitle().endsWith("*"));
	}

	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy();
		session.close();
		if (bob != null) {
			bob.close();
		}
	}

	private String requestsTitle() {
		return ((TextView) screen.findViewById(R.id.btn_requests)).getText().toString();
	}

	/** Selects the tab and gives the names its list shows. */
	private List<String> tab(int tabId) {
		screen.findViewById(tabId).performClick();
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.list)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((EntryListMessage.Entry) adapter.getItem(i)).label);
		}
		return names;
	}

	private void clickRow(String name) {
		ListView list = screen.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((EntryListMessage.Entry) list.getAdapter().getItem(i)).label.equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private void answerLatestDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper so the work the button posts runs before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fetches the list again (19) and waits for the answer. */
	private void refresh() throws Exception {
		// Showing the loading view first means the wait below ends only when the new answer hides
		// it; otherwise it could pass at once.
		screen.findViewById(R.id.loading_view).setVisibility(android.view.View.VISIBLE);
		session.service.sendFriendListRequest();
		waitFor(() -> screen.findViewById(R.id.loading_view).getVisibility() != android.view.View.VISIBLE);
	}

	@Test
	public void listsFillFromTheStandInIntoTheirTabs() throws Exception {
		session = new StandinSession("alice", "alice123");
		// Logging bob in is what makes him online for alice.
		bob = session.otherPlayer("bob", "bob123");
		open();

		// The online tab is the one shown first.
		assertEquals(List.of("bob"), tab(R.id.btn_online));
		assertEquals(List.of("dave"), tab(R.id.btn_offline));
		assertEquals(List.of("carol"), tab(R.id.btn_requests));
		assertEquals(List.of("erin"), tab(R.id.btn_pending));
		assertEquals("Requests*", requestsTitle());

		bob.close();
		bob = null;
		// The pause lets the server notice bob's closed socket before the list is fetched again.
		Thread.sleep(200);
		refresh();
		assertEquals(List.of(), tab(R.id.btn_online));
		assertEquals("None of your friends is online.",
				((TextView) screen.findViewById(R.id.txt_empty)).getText().toString());
		assertEquals(List.of("bob", "dave"), tab(R.id.btn_offline));
	}

	@Test
	public void aFriendAtATableIsListedWithItAndItsRowOpensIt() throws Exception {
		session = new StandinSession("alice", "alice123");
		bob = session.otherPlayer("bob", "bob123");
		// Seats bob at table 101, seat 3; his row then names the table as Table 1.
		session.sit(bob, 101, 3);
		open();
		assertEquals(List.of("bob"), tab(R.id.btn_online));
		ListView list = screen.findViewById(R.id.list);
		assertEquals("Table 1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_table)).getText().toString());
		clickRow("bob");
		Intent table = shadowOf(screen).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(101, table.getIntExtra("id", 0));
	}

	@Test
	public void acceptingARequestSendsItAndRefreshes() throws Exception {
		session = new StandinSession("alice", "alice123");
		open();
		tab(R.id.btn_requests);
		clickRow("carol");
		answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

		// Accepting carol's only request removes the asterisk, and carol joins the offline friends
		// because she is not connected.
		waitFor(() -> requestsTitle().equals("Requests"));
		assertEquals(List.of(), tab(R.id.btn_requests));
		assertEquals(List.of("bob", "carol", "dave"), tab(R.id.btn_offline));
	}

	@Test
	public void decliningRemovingAndCancellingSendAndDropTheRows() throws Exception {
		session = new StandinSession("alice", "alice123");
		open();
		tab(R.id.btn_requests);
		clickRow("carol");
		answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of(), tab(R.id.btn_requests));

		tab(R.id.btn_offline);
		ListView list = screen.findViewById(R.id.list);
		// With nobody online, the offline list is bob then dave, so row 1 is dave, and removing
		// him leaves bob.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_remove).performClick();
		answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("bob"), tab(R.id.btn_offline));

		tab(R.id.btn_pending);
		clickRow("erin");
		answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(), tab(R.id.btn_pending));

		// The server dropped them too: a fresh list has none of them.
		refresh();
		assertEquals(List.of(), tab(R.id.btn_requests));
		assertEquals(List.of("bob"), tab(R.id.btn_offline));
		assertEquals(List.of(), tab(R.id.btn_pending));
		assertEquals("Requests", requestsTitle());
	}
}
