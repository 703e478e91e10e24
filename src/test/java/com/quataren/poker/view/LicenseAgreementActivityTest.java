/*
 * Checks the terms screen that MainActivity asks for on a first start. Before each test a
 * GameServer is started, the app is pointed at its two ports, and the service is installed so the
 * screens can bind to it. Each test then builds MainActivity, takes the LicenseAgreementActivity
 * intent it started for a result, and drives that screen. Accepting must show the text served at
 * /terms and stop a later MainActivity from asking again. Declining must give result code 100, and
 * feeding that code back must finish the main screen with the terms still not accepted.
 */
package com.quataren.poker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.quataren.poker.R;
import com.quataren.poker.StartApp;
import com.quataren.poker.service.ServiceHost;
import com.quataren.poker.app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** The terms at the first start: from the stand-in's /terms, accepted once, declined = the app ends. */
@RunWith(RobolectricTestRunner.class)
public class LicenseAgreementActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start(0, 0);
		// The app is pointed at the server's ports before ServiceHost.install creates the service.
		StartApp.pointAt(app, server.getPort(), server.getHttpPort());
		ServiceHost.install();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The terms screen that the main screen asks for. */
	private static Intent termsRequest(MainActivity main) {
		// Robolectric removes the intent from the activity's queue as it hands it over. The
		// component check makes a wrong screen fail here, before any attempt to build it.
		Intent terms = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LicenseAgreementActivity.class.getName(), terms.getComponent().getClassName());
		return terms;
	}

	@Test
	public void acceptedOnce() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LicenseAgreementActivity terms = Robolectric.buildActivity(LicenseAgreementActivity.class,
				termsRequest(main)).setup().get();
		// The terms are fetched over HTTP as the server serves them. Both sides are trimmed, so
		// differences only in leading or trailing whitespace still pass.
		String served = new String(new URL("http://127.0.0.1:" + server.getHttpPort() + "/terms").openStream()
				.readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(served.trim(),
				((TextView) terms.findViewById(R.id.license_agreement_content)).getText().toString().trim());
		terms.findViewById(R.id.license_agreement_accept).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());

		// A new MainActivity that starts nothing for a result shows that the acceptance outlived
		// the first activity instance.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void declineEndsTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent request = termsRequest(main);
		LicenseAgreementActivity terms = Robolectric.buildActivity(LicenseAgreementActivity.class, request)
				.setup().get();
		terms.findViewById(R.id.license_agreement_decline).performClick();
		assertEquals(100, shadowOf(terms).getResultCode());
		// Robolectric does not pass setResult back to the caller, so the decline code is handed to
		// the main screen by hand, with the same request intent.
		shadowOf(main).receiveResult(request, 100, null);
		assertTrue(main.isFinishing() && !LicenseAgreementActivity.isAccepted(app));
	}
}
