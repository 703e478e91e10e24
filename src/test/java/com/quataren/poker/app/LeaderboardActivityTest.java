/*
 * Drives LeaderboardActivity under Robolectric against a real StandinSession server, logged in as
 * alice. The test points the RPC client at that server and preloads the levels. It then steps
 * through all eight tabs, waiting on each page until its loading view is gone and checking how
 * many rows its list holds. Last, it clicks the first global row and waits for the user card to
 * fill in. The test assigns both fields and tearDown releases them, so tearDown relies on the test
 * having set them.
 */
package com.quataren.poker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.leaderboard.LeaderboardEntry;
import com.quataren.poker.widget.viewpagerindicator.TabPageIndicator;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adapter.ListPagerAdapter;
import app.data.cache.XpLoader;
import app.data.remote.StandInRpc;

/** The leaderboard of the stand-in's five accounts (GET /leaderboard), as alice (country 10). */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {
	private StandinSession session;
	private ActivityController<LeaderboardActivity> controller;

	@After
	public void tearDown() {
		// Runs the activity down through its lifecycle in order before the server it talks to is
		// closed.
		controller.pause().stop().destroy();
		session.close();
	}

	/** Runs the main looper, its clock too, until the condition holds (HTTP and sockets are real). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is ten seconds of wall-clock time, because the replies come over real
		// sockets on other threads, not on the looper's simulated clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Each pass gives the network threads 20 ms of real time. It then moves the looper's
			// clock 50 ms so that posted and delayed callbacks, such as the one hiding the loading
			// view, get to run.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void eachPageLoadsAndARowShowsThatPlayer() throws Exception {
		session = new StandinSession("alice", "alice123");
		// This is done before the activity is built, so its first requests already go to this
		// session's server.
		StandInRpc.pointAt(RuntimeEnvironment.getApplication(), session.server);
		// The levels, which the player's card shows, are loaded once the app runs.
		XpLoader.preload(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(LeaderboardActivity.class).setup();
		LeaderboardActivity screen = controller.get();
		ViewPager pager = screen.findViewById(R.id.view_pager);
		ListPagerAdapter pages = (ListPagerAdapter) pager.getAdapter();
		TabPageIndicator tabs = screen.findViewById(R.id.indicator);

		// Global, my country, Europe, North America, Asia, South America, Oceania, Africa.
		int[] rows = {5, 2, 3, 1, 0, 1, 0, 0};
		for (int i = 0; i < rows.length; i++) {
			tabs.setCurrentItem(i);
			View page = (View) pages.getItem(i);
			waitFor(() -> page.findViewById(R.id.loading_view).getVisibility() == View.GONE);
			// The page title is the assertion message, so a failure names the tab whose count was
			// wrong.
			assertEquals(pages.getPageTitle(i).toString(), rows[i],
					((ListView) page.findViewById(R.id.list_view)).getAdapter().getCount());
		}

		tabs.setCurrentItem(0);
		ListView global = ((View) pages.getItem(0)).findViewById(R.id.list_view);
		assertEquals("carol", ((LeaderboardEntry) global.getItemAtPosition(0)).getUser().getUsername());
		// Clicking row 0 with a null view fills the screen's user requester. The level text
		// arrives over the network, so it is waited on before the name is read.
		global.performItemClick(null, 0, 0);
		TextView level = screen.getUserRequester().findViewById(R.id.txt_info_level);
		waitFor(() -> "7 (Shark)".equals(level.getText().toString()));
		assertEquals("carol", ((TextView) screen.getUserRequester().findViewById(R.id.txt_info_name)).getText().toString());
	}
}
