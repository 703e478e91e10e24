package com.quataren.poker.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceHost;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/**
 * For the lobby tests: the stand-in server started in-process on free ports, the settings
 * pointed at it with a seeded account, and the app's PokerService bound to the screens.
 */
final class StandinSession implements AutoCloseable {
	final GameServer server;
	final PokerService service;

	StandinSession(String alias, String password) throws Exception {
		server = GameServer.start(0, 0);
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server_host", "127.0.0.1")
				.putInt("server_port", server.getPort())
				.putString("user_alias", alias)
				.putString("user_password", password)
				.commit();
		service = ServiceHost.install();
	}

	/** Runs the main looper until the condition holds (the server answers on real sockets). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	@Override
	public void close() {
		service.onDestroy();
		server.stop();
	}
}
