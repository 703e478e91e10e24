/*
 * Opens MttInfoActivity for a tournament id, with a fresh StandinSession logged in as the given
 * account, and waits until its list becomes visible. The tests then sign up and unregister, check
 * that refused requests show why in a dialog or a toast, read the table and standings rows of a
 * running tournament, and open either a table or an out player's profile. Each test must call open
 * first, because it sets the session, controller and screen that tearDown closes. Sign-up results
 * are checked both on screen and in the server's account chips.
 */
package com.quataren.poker.app;

import static com.quataren.poker.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.poker.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.UserInfoDialog;
import app.records.TableRecord;

@RunWith(RobolectricTestRunner.class)
public class MttInfoActivityTest {
	private StandinSession session;
	private ActivityController<MttInfoActivity> controller;
	private MttInfoActivity screen;

	private void open(String alias, String password, long mttId) throws Exception {
		session = new StandinSession(alias, password);
		controller = Robolectric.buildActivity(MttInfoActivity.class,
				new Intent().putExtra("mtt_id", mttId).putExtra("mtt_name", "MTT")).setup();
		screen = controller.get();
		// The list turns visible once the tournament's details have loaded.
		idleUntil(() -> screen.findViewById(R.id.list).getVisibility() == View.VISIBLE, "the tournament");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		session.close();
	}

	private String signUpText() {
		return ((TextView) screen.findViewById(R.id.btn_sign_up)).getText().toString();
	}

	private static String latestDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog has been shown, so polls can call it before any reply.
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void signsUpAndUnregisters() throws Exception {
		open("alice", "alice123", 301);
		assertEquals("Daily Freeroll", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("Sign up", signUpText());

		screen.findViewById(R.id.btn_sign_up).performClick();
		// Signing up asks for confirmation first, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "Signed up".equals(latestDialogTitle()) && "Unregister".equals(signUpText()), "the reply");
		// The 1100 entry is taken from alice's 25000, leaving 23900. Unregistering below gives all
		// of it back.
		assertEquals(25000 - 1100, session.server.account(1001).chips);

		// Unregistering shows no confirmation, so one click sends it.
		screen.findViewById(R.id.btn_sign_up).performClick();
		idleUntil(() -> "Unregistered".equals(latestDialogTitle()) && "Sign up".equals(signUpText()), "the reply");
		assertEquals(25000, session.server.account(1001).chips);
	}

	@Test
	public void refusedSignUpsShowWhy() throws Exception {
		open("bob", "bob123", 302);
		screen.findViewById(R.id.btn_sign_up).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "Not enough chips".equals(latestDialogTitle()), "the reply");

		// Unregistering when not signed up (status 33) is no success.
		session.service.sendMttUnsignup(302);
		idleUntil(() -> "Could not unregister from this tournament.".equals(ShadowToast.getTextOfLatestToast()), "the reply");
		assertEquals("Not enough chips", latestDialogTitle());

		// Tournament 303 is already running, so signing up is refused with a toast.
		session.service.sendMttSignup(303);
		idleUntil(() -> "The tournament has already started.".equals(ShadowToast.getTextOfLatestToast()), "the reply");
	}

	@Test
	public void aRunningTournamentListsTablesThenStandings() throws Exception {
		open("alice", "alice123", 303);
		ListView list = screen.findViewById(R.id.list);
		// position 0 is the details header
		assertEquals(1, ((TableRecord.SlotRecord) list.getItemAtPosition(1)).value);
		assertEquals(2, ((TableRecord.SlotRecord) list.getItemAtPosition(2)).value);
		String[] standings = new String[8];
		for (int i = 0; i < 8; i++) {
			standings[i] = ((TableRecord.ItemRecord) list.getItemAtPosition(3 + i)).label;
		}
		// the players still in by chips, most first, then the one out
		assertEquals("Player 7", standings[0]);
		assertEquals("Player 1", standings[6]);
		assertEquals("Player 8", standings[7]);

		// Position 2 is the second table. Its intent carries the tournament id, 6 seats, and 7
		// players still in across 2 tables.
		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(30302, intent.getIntExtra("id", 0));
		assertEquals(303L, intent.getLongExtra("mtt_id", 0));
		assertEquals(6, intent.getByteExtra("num_seats", (byte) 0));
		assertEquals(7, intent.getIntExtra("mtt_num_players", 0));
		assertTrue(intent.getIntExtra("mtt_num_tables", 0) == 2);
		// the stand-in hosts the tournament's table: the row is watched there
		TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
		TextView log = table.findViewById(R.id.log);
		idleUntil(() -> log.getText().toString().contains("Connected to table"), "the tournament table");
	}

	@Test
	public void aMadeUpPlayersProfileIsItsOwn() throws Exception {
		open("alice", "alice123", 303);
		// position 10: Player 8, out (a player still in opens the table instead)
		shadowOf((ListView) screen.findViewById(R.id.list)).performItemClick(10);
		// For an out player, the click fills the screen's helper dialog instead of starting a
		// table.
		UserInfoDialog info = screen.getHelper();
		idleUntil(() -> {
			// Each poll also moves the main looper's clock 50 ms, so delayed work posted by the
			// dialog can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return info.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE;
		}, "the profile");
		assertEquals("Player 8", ((TextView) info.findViewById(R.id.txt_info_name)).getText().toString());
		// A made-up player shows zero chips and "-" for age.
		assertEquals("\u00a30", ((TextView) info.findViewById(R.id.txt_info_chips)).getText().toString());
		assertEquals("-", ((TextView) info.findViewById(R.id.txt_info_age)).getText().toString());
	}
}
