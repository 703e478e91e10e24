package com.quataren.poker.app;

import android.app.Application;

import com.quataren.poker.StartApp;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceHost;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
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

	/** Logs another player in on its own socket (3 -> 13), as a second client would. */
	public Socket login(String user, String password) throws Exception {
		Socket socket = new Socket("127.0.0.1", server.getPort());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(body);
		d.writeByte(3);
		d.writeUTF(user);
		d.writeUTF(password);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeShort(body.size());
		out.write(body.toByteArray());
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		in.readFully(new byte[in.readShort()]);
		return socket;
	}

	/** Seats a player of login() at a table (35: i32 table, i8 seat), without a buy-in. */
	public void sit(Socket player, int tableId, int seat) throws Exception {
		DataOutputStream out = new DataOutputStream(player.getOutputStream());
		out.writeShort(6);
		out.writeByte(35);
		out.writeInt(tableId);
		out.writeByte(seat);
		out.flush();
		waitFor(() -> server.tables().seatName(tableId, seat) != null);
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
