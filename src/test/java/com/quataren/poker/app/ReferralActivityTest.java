/*
 * Checks ReferralActivity for alice, whose StandinSession is created inside the test, so tearDown
 * relies on the test having set both fields. The screen is awaited until its content view is
 * visible, then the invite code, referral count and info text are read from their text views.
 * Sharing is checked twice: first with no app registered for shared text, where the click starts
 * nothing, then after one app is registered with Robolectric's package manager, where the click
 * starts a chooser wrapping a send intent aimed at that app and carrying the code.
 */
package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.quataren.poker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {
	private StandinSession session;
	private ActivityController<ReferralActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		session.close();
	}

	private static String text(ReferralActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheInviteCodeAndSharesIt() throws Exception {
		session = new StandinSession("alice", "alice123");
		controller = Robolectric.buildActivity(ReferralActivity.class).setup();
		ReferralActivity screen = controller.get();
		// The content stays hidden until the server's referral data arrives.
		waitFor(() -> screen.findViewById(R.id.content).getVisibility() == View.VISIBLE);

		assertEquals("ALICE1001", text(screen, R.id.txt_invite_code));
		assertEquals("2 friends joined", text(screen, R.id.txt_num_refered));
		// The amount is shown with a thousands separator.
		assertTrue(text(screen, R.id.txt_info).contains("2,000"));

		// With no app to take shared text, Share does nothing.
		screen.findViewById(R.id.btn_share_other).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// One app on the device takes shared text.
		ResolveInfo messenger = new ResolveInfo();
		messenger.activityInfo = new ActivityInfo();
		messenger.activityInfo.packageName = "com.example.messenger";
		messenger.activityInfo.name = "Share";
		// The registered intent must match what the screen queries for, an ACTION_SEND with type
		// text/plain, or the app would not be found.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
		screen.findViewById(R.id.btn_share_other).performClick();

		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// The chooser carries the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share is addressed to the package of the app that was found.
		assertEquals("com.example.messenger", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ALICE1001"));
	}
}
