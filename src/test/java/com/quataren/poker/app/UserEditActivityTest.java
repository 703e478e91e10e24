/*
 * Drives UserEditActivity under Robolectric with a StandinSession logged in as alice, then reads
 * the session's server account to see what was stored. Each test gets a fresh screen from open,
 * and tearDown takes the activity through pause, stop and destroy before it closes the session.
 */
package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.quataren.poker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/** Editing alice's profile (data/accounts.txt) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {
	private StandinSession session;
	private ActivityController<UserEditActivity> controller;
	private UserEditActivity screen;

	@Before
	public void open() throws Exception {
		session = new StandinSession("alice", "alice123");
		controller = Robolectric.buildActivity(UserEditActivity.class).setup();
		screen = controller.get();
		// Waiting for the frame to show keeps the later reads of the edit fields from running
		// before the screen is ready.
		waitFor(() -> screen.findViewById(R.id.frame).getVisibility() == View.VISIBLE);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		session.close();
	}

	@Test
	public void anEditIsSaved() throws Exception {
		EditText email = screen.findViewById(R.id.edt_email);
		EditText age = screen.findViewById(R.id.edt_age);
		assertEquals("alice@example.com", email.getText().toString());
		assertEquals("31", age.getText().toString());

		age.setText("40");
		email.setText("alice@poker.example");
		screen.findViewById(R.id.btn_male).performClick();
		screen.findViewById(R.id.btn_done).performClick();
		// Done finishes the screen asynchronously, so waitFor polls isFinishing first; only then
		// are the toast, the result code and the stored account checked.
		waitFor(screen::isFinishing);

		assertEquals("Profile saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(screen).getResultCode());
		GameServer.Account alice = session.server.account(1001);
		assertEquals(40, alice.age);
		// Clicking btn_male is what turns the stored gender into 1.
		assertEquals(1, alice.gender);
		assertEquals("alice@poker.example", alice.email);
		// Country and avatar as they were.
		assertEquals(10, alice.country);
		assertEquals(3, alice.avatar);
	}

	@Test
	public void aPurchaseReplyWithNoAvatarPendingChangesNothing() throws Exception {
		// VIP (shop.json 601) bought from elsewhere while this screen listens: 29/11 comes back.
		session.server.account(1001).chips = 100000;
		session.service.sendRoomJoin(601, 100000, 0, 1);
		waitFor(() -> session.server.account(1001).chips == 0);
		// The sleep and the idle of the main looper give any handling of the unrequested reply
		// time to run, so the checks below see its effect if there is one.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.frame).getVisibility());
	}
}
