package com.quataren.poker.app;

import android.app.Application;

import com.quataren.poker.StartApp;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceHost;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.client.state.LoginStore;
import app.wire.EncodedMessage;
import app.wire.Message2;
import packet.LabeledMessage;
import packet.TextBlock;
import standin.GameServer;

/**
 * For the tests that start screens: the stand-in server started in-process on free ports, the
 * settings pointed at it with a seeded account (none when alias is null) and the terms accepted,
 * and the app's PokerService bound to the screens.
 */
public final class StandinSession implements AutoCloseable {
	public final GameServer server;
	public final PokerService service;
	private final List<Socket> others = new ArrayList<>();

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

	/** Seats a player of otherPlayer() at a table (35: i32 table, i8 seat), without a buy-in. */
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

	/** Another player, logged in on a socket of its own, for the jobs between two players. */
	Socket otherPlayer(String alias, String password) throws Exception {
		Socket s = new Socket("127.0.0.1", server.getPort());
		others.add(s);
		send(s, new LabeledMessage(alias, password, new TextBlock(""), ""));
		DataInputStream in = new DataInputStream(s.getInputStream());
		in.readFully(new byte[in.readShort()]); // its login's answer
		return s;
	}

	/** Writes one of the app's messages there as the app frames it: a 2-byte length, then the bytes. */
	static void send(Socket s, Message2 m) throws Exception {
		EncodedMessage e = Message2.serialize(m);
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.writeShort(e.size);
		out.write(e.bytes, 0, e.size);
		out.flush();
	}

	@Override
	public void close() {
		for (Socket s : others) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		service.onDestroy();
		server.stop();
	}
}
