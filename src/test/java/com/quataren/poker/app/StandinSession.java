package com.quataren.poker.app;

import android.app.Application;

import com.quataren.poker.StartApp;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceHost;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.client.state.LoginStore;
import standin.GameServer;

/**
 * For the tests that start screens: the stand-in server started in-process on free ports, the
 * settings pointed at it with a seeded account (none when alias is null) and the terms accepted,
 * and the app's PokerService bound to the screens.
 */
public final class StandinSession implements AutoCloseable {
	public final GameServer server;
	public final PokerService service;

	public StandinSession(String alias, String password) throws Exception {
		server = GameServer.start(0, 0);
		Application app = RuntimeEnvironment.getApplication();
		StartApp.pointAt(app, server.getPort(), server.getHttpPort());
		if (alias != null) {
			LoginStore.getInstance().saveLogin(app, alias, password, 0, false);
		}
		app.getSharedPreferences("license", 0).edit().putInt("version", 3).commit();
		service = ServiceHost.install();
	}

	/** Runs the main looper until the condition holds (the server answers on real sockets). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		StartApp.idleUntil(condition, "the server's answer");
	}

	@Override
	public void close() {
		service.onDestroy();
		server.stop();
	}
}
