package com.quataren.poker.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for tests that start screens: Robolectric creates no service on bindService,
 * so this creates PokerService as Android would and has each bindService of the app receive its
 * binder (ServiceConnector then adds the screen's listener).
 */
public final class ServiceHost {
	private ServiceHost() {
	}

	public static PokerService install() {
		PokerService service = Robolectric.setupService(PokerService.class);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PokerService.class), service.onBind(null));
		return service;
	}
}
