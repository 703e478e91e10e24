package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
		controller.pause().stop().destroy();
		session.close();
	}

	private PlayNowActivity start(int buyIn, int players, int type) {
		Intent intent = new Intent().putExtra("pn_buyin", buyIn).putExtra("pn_buyinmax", true)
				.putExtra("pn_tournamenttype", type);
		if (players > 0) {
			intent.putExtra("pn_num_players", players);
		}
		controller = Robolectric.buildActivity(PlayNowActivity.class, intent).setup();
		return controller.get();
	}

	@Test
	public void opensTheMatchingTable() throws Exception {
		PlayNowActivity screen = start(400, 9, -1);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, intent.getIntExtra("id", 0));
		assertEquals(8, intent.getByteExtra("num_seats", (byte) 0));
		assertTrue(intent.getBooleanExtra("auto_seat_me", false));
		assertTrue(intent.getBooleanExtra("pn_buyinmax", false));
	}

	@Test
	public void opensAMatchingSitAndGo() throws Exception {
		PlayNowActivity screen = start(2000, 5, 1);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(202, shadowOf(screen).getNextStartedActivity().getIntExtra("id", 0));
	}

	private static Handler retryHandler(PlayNowActivity screen) {
		try {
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
		waitFor(() -> retryHandler(screen) != null);
		Handler first = retryHandler(screen);
		assertNull(shadowOf(screen).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		waitFor(() -> retryHandler(screen) != null && retryHandler(screen) != first);
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}
}
