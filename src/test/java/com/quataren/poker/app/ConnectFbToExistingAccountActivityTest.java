package com.quataren.poker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.quataren.poker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Facebook connect with the served login library and no Facebook here: the login goes to the
 * SDK's login activity, which comes back without a login, and the account stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectFbToExistingAccountActivityTest {
	private StandinSession session;
	private ActivityController<ConnectFbToExistingAccountActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		session.close();
	}

	@Test
	public void aLoginThatDoesNotCompleteLeavesTheAccountAsItWas() throws Exception {
		session = new StandinSession("alice", "alice123");
		// The host's part: Android starts the SDK through its provider (Robolectric does not).
		// Its background work, fetches from Facebook, is dropped: no network here.
		FacebookSdk.setExecutor(command -> { });
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		controller = Robolectric.buildActivity(ConnectFbToExistingAccountActivity.class).setup();
		ConnectFbToExistingAccountActivity screen = controller.get();

		screen.findViewById(R.id.btn_facebook_login).performClick();
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

		// The SDK's login activity builds; without Facebook here it is left, and its result handed back.
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, login).setup().get();
		facebook.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(facebook.isFinishing());
		shadowOf(screen).receiveResult(login, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());
		assertEquals("alice@example.com", session.server.account(1001).email);
	}
}
