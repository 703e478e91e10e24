/*
 * Drives UserInfoActivity under Robolectric by way of MainActivity, because the main screen's
 * start is what loads the level table and the shop that the profile reads. open builds a
 * StandinSession and points StandInRpc at its server. It then waits for both caches, clicks the
 * profile button and builds the started intent into a controller, which tearDown later destroys
 * along with the session. The tests check the shown texts and stats, an avatar switch, and the VIP
 * purchase both for an account with enough chips and for one without.
 */
package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.xp.Achievement;
import com.quataren.poker.widget.AvatarImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.data.cache.ShopLoader;
import app.data.cache.XpLoader;
import app.data.remote.StandInRpc;

/** Profiles against the stand-in: data/profiles.txt, the levels of data/xp.json, VIP of data/shop.json. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	private StandinSession session;
	private ActivityController<UserInfoActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		session.close();
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Logs in from the main screen, which loads the levels and the shop, and opens the profile there. */
	private UserInfoActivity open(String alias, String password) throws Exception {
		session = new StandinSession(alias, password);
		Application app = RuntimeEnvironment.getApplication();
		// Set before MainActivity is built, whose start sends the requests that fill the caches
		// waited on below.
		StandInRpc.pointAt(app, session.server);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The versions reply, which the main screen asked for, has set the levels and the shop loading.
		waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("v_xp")
				&& XpLoader.getXp(app).getLevels() != null
				&& ShopLoader.getVipProduct(app) != null);
		// The profile is opened only once all three conditions hold, so the level names and the
		// VIP product it shows are already cached.
		main.findViewById(R.id.user_info).performClick();

		// getNextStartedActivity returns the intent that MainActivity started, so the profile is
		// built with the same extras a real launch would carry.
		controller = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		UserInfoActivity screen = controller.get();
		// The content view turning visible marks that the profile reply has been applied.
		waitFor(() -> screen.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void showsTheLevelStatsAndAchievements() throws Exception {
		UserInfoActivity screen = open("alice", "alice123");

		View top = screen.getWindow().getDecorView();
		assertEquals("alice", text(top, R.id.txt_username));
		assertEquals("Female, 31", text(top, R.id.txt_gender_age));
		// Both texts depend on the levels that open waited for through XpLoader.
		assertEquals("5 (Regular)", text(top, R.id.txt_level));
		assertEquals("2 levels to Shark", text(top, R.id.txt_info));

		ListView stats = screen.findViewById(R.id.listview_stats);
		// Position 0 of the adapter is a header view holding the stats, so the achievements start
		// at position 1.
		View header = stats.getAdapter().getView(0, null, stats);
		assertEquals("42", text(header.findViewById(R.id.stats_item_rounds_won), R.id.txt_text));
		assertEquals("35%", text(header.findViewById(R.id.stats_item_winning_percentage), R.id.txt_text));
		assertEquals(View.VISIBLE, header.findViewById(R.id.card5).getVisibility());

		// Achievements 1 and 2 of data/xp.json are alice's; 3 is locked.
		assertTrue(((Achievement) stats.getItemAtPosition(1)).isUnlocked());
		assertTrue(((Achievement) stats.getItemAtPosition(2)).isUnlocked());
		assertFalse(((Achievement) stats.getItemAtPosition(3)).isUnlocked());

		screen.findViewById(R.id.btn_edit_profile).performClick();
		assertEquals(UserEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aShopAvatarWaitingForTheShopGivesWayToANewerAvatar() throws Exception {
		UserInfoActivity screen = open("alice", "alice123");
		AvatarImageView avatar = screen.findViewById(R.id.img_avatar);
		// With the shop loading again, shop avatar 501 waits for it and retries.
		ShopLoader.clearCache(screen);
		avatar.setAvatar(501);
		// The second call must win. After two seconds of main-looper time, in which the pending
		// shop avatar may retry, the drawable set by setAvatar(0) must still be the one shown.
		avatar.setAvatar(0);
		Drawable builtIn = avatar.getDrawable();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(builtIn, avatar.getDrawable());
	}

	@Test
	public void buyingVipTakesTheChipsAndShowsTheDays() throws Exception {
		UserInfoActivity screen = open("carol", "carol123");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_become_vip).getVisibility());

		screen.findViewById(R.id.btn_become_vip).performClick();
		assertEquals("Be a VIP for 30 days for 100,000 chips?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The positive button confirms the purchase, and the wait ends once the VIP info text
		// reports the days.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "VIP for 30 more days".equals(text(screen.getWindow().getDecorView(), R.id.txt_vip_info)));

		// The latest dialog is now the one that follows the purchase, titled VIP, not the
		// confirmation question.
		assertEquals("VIP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// carol starts with 150000 chips, and the 100000 price leaves 50000.
		assertEquals(150000 - 100000, session.server.account(1003).chips);
		assertEquals(View.GONE, screen.findViewById(R.id.btn_become_vip).getVisibility());
	}

	@Test
	public void vipWithTooFewChipsOffersGetChips() throws Exception {
		UserInfoActivity screen = open("dave", "dave123");
		screen.findViewById(R.id.btn_become_vip).performClick();
		assertEquals("Not enough chips", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's startActivity run before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GetChipsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Choosing to get chips opens GetChipsActivity without buying anything, so dave keeps his
		// 12000.
		assertEquals(12000, session.server.account(1004).chips);
	}
}
