/*
 * Exercises PlayNowActivity, the screen that searches for a table matching a buy-in, player count
 * and game type, against a StandinSession logged in as alice. start() builds the screen from
 * intent extras the way the Play Now dialog does; the first test instead goes through MainActivity
 * and the dialog to get the real intent. Success is read from the TableActivity intent the screen
 * starts; the no-match case is read from a private retry handler reached by reflection. The shared
 * controller field is torn down after each test, so every test must have assigned it.
 */
package com.quataren.poker.app;

import static com.quataren.poker.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quataren.poker.R;

import app.dialog.PlayNowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayNowActivityTest {
	private StandinSession session;
	private ActivityController<PlayNowActivity> controller;

	@Before
	public void setUp() throws Exception {
		session = new StandinSession("alice", "alice123");
	}

	@After
	public void tearDown() {
		// Assumes the test built a PlayNowActivity; a test that never assigns controller would
		// fail here with a null pointer.
		controller.pause().stop().destroy();
		session.close();
	}

	private PlayNowActivity start(int buyIn, int players, int type) {
		Intent intent = new Intent().putExtra("pn_buyin", buyIn).putExtra("pn_buyinmax", true)
				.putExtra("pn_tournamenttype", type);
		// A count of 0 leaves the extra out entirely instead of sending 0.
		if (players > 0) {
			intent.putExtra("pn_num_players", players);
		}
		controller = Robolectric.buildActivity(PlayNowActivity.class, intent).setup();
		return controller.get();
	}

	@Test
	public void playNowOnTheMainScreenOpensAMatchingTable() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> main.get().findViewById(R.id.menu_online).isShown(), "the login");
		main.get().findViewById(R.id.menu_on_play_now).performClick();
		// the dialog's defaults: a cash game, 2,000, 5 players, buy-in max
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_play_now).performClick();
		Intent playNow = shadowOf(main.get()).getNextStartedActivity();
		// Pausing the main screen mirrors its leaving the foreground before the started screen is
		// built.
		main.pause();
		controller = Robolectric.buildActivity(PlayNowActivity.class, playNow).setup();
		PlayNowActivity screen = controller.get();
		// peek leaves the intent queued, so the get below still returns it.
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, "the search");
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(106, intent.getIntExtra("id", 0));
		assertEquals(5, intent.getByteExtra("num_seats", (byte) 0));
		assertTrue(intent.getBooleanExtra("auto_seat_me", false));
		assertTrue(intent.getBooleanExtra("pn_buyinmax", false));

		// A sit & go balance of 4,200 covers the 4,000 step but not its fee: the step below plays.
		PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putInt("pn_type", 0).putInt("pn_buyin", 4000).commit();
		PlayNowDialog sitAndGo = new PlayNowDialog(main.get(), main.get());
		sitAndGo.setChipBalance(4200);
		sitAndGo.show();
		sitAndGo.findViewById(R.id.btn_play_now).performClick();
		// The buy-in sent is 400, not the 4,000 saved in the preferences.
		assertEquals(400, shadowOf(main.get()).getNextStartedActivity().getIntExtra("pn_buyin", 0));
	}

	@Test
	public void opensAMatchingSitAndGo() throws Exception {
		PlayNowActivity screen = start(2000, 5, 1);
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, "the search");
		assertEquals(202, shadowOf(screen).getNextStartedActivity().getIntExtra("id", 0));
	}

	private static Handler retryHandler(PlayNowActivity screen) {
		try {
			// If the field is renamed in PlayNowActivity this lookup fails and the test reports it
			// as an AssertionError.
			Field field = PlayNowActivity.class.getDeclaredField("retryHandler");
			field.setAccessible(true);
			return (Handler) field.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void searchesAgainWhenNoneMatches() throws Exception {
		// no player count: the search ends instead of recursing without end
		PlayNowActivity screen = start(2000, 0, 0);
		// A non-null handler with no started table means the first search ended without a match.
		idleUntil(() -> retryHandler(screen) != null, "the search");
		Handler first = retryHandler(screen);
		assertNull(shadowOf(screen).peekNextStartedActivity());

		// Moves the main looper's clock 2.5 s ahead so the scheduled retry runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// A handler object different from the first shows a second search was scheduled.
		idleUntil(() -> retryHandler(screen) != null && retryHandler(screen) != first, "the search");
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}
}
