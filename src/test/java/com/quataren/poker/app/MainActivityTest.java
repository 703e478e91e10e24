/*
 * Runs MainActivity, and the screens it opens, under Robolectric against a StandinSession that
 * starts without a login. Each test picks its account either by saving it in LoginStore before
 * startMain or by logging in through the UI. Most tests first wait with loggedIn until the chips
 * view is shown and filled. They then click an entry and check what follows: the next started
 * activity, a dialog, a toast, a stopped service, an alarm or a notification. Screens that Main
 * starts are not launched by Robolectric, so the tests build them from the captured intents and,
 * for results, hand the result back with receiveResult.
 */
package com.quataren.poker.app;

import static com.quataren.poker.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.StartApp;
import com.quataren.poker.service.PokerService;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.client.state.LoginStore;
import packet.ArrayMessage;

/**
 * The start jobs of the main screen and its entries to help, settings, password reset, the
 * survey, friends, the leaderboard and the profile, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandinSession session;

	@Before
	public void setUp() throws Exception {
		// The session gets no credentials, which leaves the login to each test.
		session = new StandinSession(null, null);
	}

	@After
	public void tearDown() {
		session.close();
	}

	private ActivityController<MainActivity> startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void loggedIn(Activity a) throws InterruptedException {
		// The wait requires the text to be non-empty as well as the view to be shown, so the
		// balance is filled before a test compares it.
		idleUntil(() -> a.findViewById(R.id.user_chips).isShown()
				&& text(a, R.id.user_chips).length() > 0, "the user's chips");
	}

	@Test
	public void storedAccountLogsInAndShowsNameAndChips() throws Exception {
		// The login is saved before the activity starts, so the start job finds it and logs in on
		// its own.
		LoginStore.getInstance().saveLogin(app, "alice", "alice123", 0, false);
		MainActivity main = startMain().get();
		loggedIn(main);
		assertEquals("alice", text(main, R.id.user_name));
		// alice's 25000 chips are shown with a currency sign and thousands grouping.
		assertEquals("\u00a325,000", text(main, R.id.user_chips));
		assertTrue(main.findViewById(R.id.menu_online).isShown());
	}

	@Test
	public void wrongPasswordShowsLoginFailed() throws Exception {
		LoginStore.getInstance().saveLogin(app, "alice", "wrong", 0, false);
		MainActivity main = startMain().get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the login-failed dialog");
		assertEquals("Log in failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(main.findViewById(R.id.menu_offline).isShown());
	}

	@Test
	public void logInTakesTheNameAndPasswordTypedInTheSettings() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		idleUntil(() -> main.findViewById(R.id.menu_offline).isShown(), "the offline menu");
		main.findViewById(R.id.menu_off_login).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Opened through the offline login entry, the name and password preferences are enabled.
		// Opened from bottom_settings in entriesOpenTheirScreens, they are disabled.
		SettingsActivity prefs = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		assertTrue(prefs.findPreference("user_alias").isEnabled() && prefs.findPreference("user_password").isEnabled());
		((android.preference.EditTextPreference) prefs.findPreference("user_alias")).setText("bob");
		((android.preference.EditTextPreference) prefs.findPreference("user_password")).setText("bob123");
		// Pausing and resuming makes Main act on the name and password typed into the settings.
		controller.pause().resume();
		loggedIn(main);
		assertEquals("bob", text(main, R.id.user_name));
	}

	@Test
	public void guestLogsIn() throws Exception {
		MainActivity main = startMain().get();
		idleUntil(() -> main.findViewById(R.id.menu_offline).isShown(), "the offline menu");
		main.findViewById(R.id.menu_off_guest).performClick();
		loggedIn(main);
		assertTrue(text(main, R.id.user_name).startsWith("Guest"));
		// A guest starts with 5,000 chips.
		assertEquals("\u00a35,000", text(main, R.id.user_chips));
		// The login the server handed over is kept, so the guest logs in again at the next start.
		assertTrue(LoginStore.getInstance().isGuest(app));
		assertTrue(LoginStore.getInstance().getLogin(app).password.length() > 0);
	}

	@Test
	public void newAccountRegistersAndLogsIn() throws Exception {
		ActivityController<MainActivity> mainController = startMain();
		MainActivity main = mainController.get();
		idleUntil(() -> main.findViewById(R.id.menu_offline).isShown(), "the offline menu");
		main.findViewById(R.id.menu_off_register).performClick();
		// Registration is started for a result, and Main is paused while the register screen runs,
		// as it would be on a device.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		mainController.pause();

		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, intent).setup().get();
		((EditText) register.findViewById(R.id.edt_alias)).setText("newplayer");
		((EditText) register.findViewById(R.id.edt_password)).setText("newplayer1");
		((EditText) register.findViewById(R.id.edt_age)).setText("40");
		register.findViewById(R.id.btn_register).performClick();
		// The register screen finishing is the sign that the server accepted the account.
		idleUntil(register::isFinishing, "the registration");
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// The result is handed back by hand and Main resumed. Main then logs the new account in
		// and shows the Registered dialog.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		mainController.resume();
		loggedIn(main);
		assertEquals("Registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("newplayer", text(main, R.id.user_name));
		assertEquals("\u00a35,000", text(main, R.id.user_chips));
	}

	@Test
	public void blankOrTakenNameAndEmptyPasswordAreRefused() throws Exception {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		idleUntil(() -> PokerService.getInstance().isConnected(), "the connection");
		// Each try is matched by index to its refusal: a blank name, an empty password, and the
		// taken name bob.
		String[][] tries = {{" ", "secret"}, {"newplayer", ""}, {"bob", "secret"}};
		int[] refusals = {R.string.register_error_bad_name, R.string.register_error_bad_password,
				R.string.register_error_name_taken};
		for (int i = 0; i < tries.length; i++) {
			((EditText) register.findViewById(R.id.edt_alias)).setText(tries[i][0]);
			((EditText) register.findViewById(R.id.edt_password)).setText(tries[i][1]);
			register.findViewById(R.id.btn_register).performClick();
			String refusal = app.getString(refusals[i]);
			// Waiting for this try's own toast before the next try keeps each refusal from being
			// mistaken for the one before.
			idleUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()), "the refusal " + refusal);
		}
		// No try finished the screen or stored a login.
		assertTrue(!register.isFinishing() && !LoginStore.getInstance().hasLogin(app));
	}

	@Test
	public void getChipsOpensTheStore() throws Exception {
		LoginStore.getInstance().saveLogin(app, "alice", "alice123", 0, false);
		MainActivity main = startMain().get();
		loggedIn(main);
		main.findViewById(R.id.btn_get_chips).performClick();
		assertEquals(GetChipsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void welcomeOfferGetChipsSaysPurchasesUnavailable() throws Exception {
		LoginStore.getInstance().saveLogin(app, "alice", "alice123", 0, false);
		MainActivity main = startMain().get();
		loggedIn(main);
		// Calling the bonus-dismissed hook directly brings up the welcome offer without going
		// through the daily bonus.
		main.onDailyBonusDismissed(false);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The offer's button is clicked only after its price progress view is hidden.
		idleUntil(() -> !offer.findViewById(R.id.daily_bonus_button_progress).isShown(), "the offer's prices");
		offer.findViewById(R.id.get_daily_bonus_button).performClick();
		// Any dialog other than the offer counts as the reply to the click.
		idleUntil(() -> ShadowDialog.getLatestDialog() != offer, "the message");
		assertEquals(app.getString(R.string.dialog_billing_not_supported_title),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void logoutStopsTheService() throws Exception {
		LoginStore.getInstance().saveLogin(app, "alice", "alice123", 0, false);
		MainActivity main = startMain().get();
		loggedIn(main);
		main.findViewById(R.id.menu_on_logout).performClick();
		// Logging out both stops PokerService and finishes the main screen.
		assertEquals(PokerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingTheMainScreenSetsTheAlarmThatPostsTheNotice() throws Exception {
		// Destroying the activity is what schedules the alarm. The trigger must be at least a day
		// ahead, less one minute of slack for time spent in the test.
		startMain().pause().stop().destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + AlarmManager.INTERVAL_DAY - 60000);
		// Firing the PendingIntent by hand and idling the looper lets its receiver post
		// notification 101.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101));
	}

	@Test
	public void refusedConnectionOffersRetry() throws Exception {
		int closedPort;
		// A ServerSocket on port 0 takes a free port. Closing it leaves nothing listening there,
		// so the socket connection is refused, while HTTP still goes to the session's server.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		StartApp.pointAt(app, closedPort, session.server.getHttpPort());
		startMain();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), "the connection error");
		androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Connection Error",
				((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		assertEquals("Retry", error.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void signedUpTournamentStartsAndItsOkOpensTheTableWithTheSeat() throws Exception {
		LoginStore.getInstance().saveLogin(app, "alice", "alice123", 0, false);
		MainActivity main = startMain().get();
		loggedIn(main);
		session.service.sendMttSignup(301);
		// Signing up for 301 takes 1100 chips from account 1001, so the wait ends at 23900.
		idleUntil(() -> session.server.account(1001).chips == 25000 - 1100, "the sign-up");
		// Moving the server's clock a minute ahead makes the start come without the test waiting
		// for it.
		session.server.aheadMs = 60000; // Daily Freeroll starts a minute after the server
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), "the start");
		androidx.appcompat.app.AlertDialog start = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Daily Freeroll", ((TextView) start.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		assertEquals("Your tournament is starting.", ((TextView) start.findViewById(android.R.id.message)).getText().toString());
		// The list is cleared so the next started activity can only come from the dialog's button.
		shadowOf(main).clearNextStartedActivities();
		start.getButton(Dialog.BUTTON_NEUTRAL).performClick();
		// Idling runs the work the click posted, which is what starts the table screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(301L, intent.getLongExtra("mtt_id", 0));
		// its 4 robots and alice at its one table, alice on the last seat
		TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
		assertEquals(30101, table.getTableId());
		// Seat 4 is the fifth, last seat, behind the tournament's four robots.
		idleUntil(() -> text(table, R.id.log).contains("Reconnected")
				&& "alice".equals(text(table.findViewById(R.id.player4), R.id.txt_name)), "alice on her seat");
	}

	@Test
	public void invitationFromATableShowsAndJoinOpensIt() throws Exception {
		LoginStore.getInstance().saveLogin(app, "bob", "bob123", 0, false);
		MainActivity main = startMain().get();
		loggedIn(main);
		Socket alice = session.otherPlayer("alice", "alice123");
		// The message is sent from alice's socket. The resulting dialog invites bob to table 102,
		// which Join then opens.
		StandinSession.send(alice, new ArrayMessage(new int[] {1002}, 102));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the invitation");
		AlertDialog invited = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invitation", shadowOf(invited).getTitle());
		assertEquals("alice invites you to a table (50/100).", shadowOf(invited).getMessage());
		assertEquals("Ignore invites", invited.getButton(Dialog.BUTTON_NEUTRAL).getText().toString());
		shadowOf(main).clearNextStartedActivities();
		invited.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
		idleUntil(() -> text(table, R.id.log).contains("Connected to table"), "the table");
		assertEquals(102, table.getTableId());
	}

	@Test
	public void entriesOpenTheirScreens() {
		MainActivity main = startMain().get();
		ShadowActivity shadow = shadowOf(main);
		// Clears anything started during setup, so each check below sees only its own click's
		// activity.
		shadow.clearNextStartedActivities();

		main.findViewById(R.id.bottom_rules).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadow.getNextStartedActivity()).setup().get();
		// When opened from the rules entry, HelpActivity shows child 1, the rules text.
		assertEquals(1, ((android.widget.ViewSwitcher) help.findViewById(R.id.view_switcher)).getDisplayedChild());
		assertTrue(text(help, R.id.txt_rules).startsWith("Texas hold 'em"));
		main.findViewById(R.id.bottom_faq).performClick();
		assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.bottom_settings).performClick();
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity prefs = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		assertTrue(!prefs.findPreference("user_alias").isEnabled() && !prefs.findPreference("user_password").isEnabled());
		main.findViewById(R.id.bottom_lost_password).performClick();
		assertEquals(PasswordResetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The survey is reached through the options menu rather than a view.
		shadow.clickMenuItem(R.id.menu_survey);
		assertEquals(SurveyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.menu_on_friends).performClick();
		assertEquals(FriendsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.menu_on_leaderboard).performClick();
		assertEquals(LeaderboardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.user_info).performClick();
		assertEquals(UserInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
