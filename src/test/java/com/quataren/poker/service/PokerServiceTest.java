package com.quataren.poker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.ConnectionListener;
import app.wire.Message2;

/**
 * The rules of PokerService that the start rests on: it logs in only when connected and not
 * logged in, and what was sent while offline goes out after the login. The server here is a
 * plain loopback socket that frames messages as the game server does (2-byte length).
 */
@RunWith(RobolectricTestRunner.class)
public class PokerServiceTest {
	private ServerSocket serverSocket;
	private Socket client;
	private DataInputStream in;
	private DataOutputStream out;
	private PokerService service;
	private final Listener listener = new Listener();

	static final class Listener implements ConnectionListener {
		int loggedIn;
		int connected;

		@Override public void onStateChanged(int state) { }
		@Override public void onMessage(Message2 message) { }
		@Override public void onServiceBound(PokerService pokerService) { }
		@Override public void onLoggedIn() { loggedIn++; } // fired after the login reply
		@Override public void onForceReconnect() { }
		@Override public void onConnected() { connected++; } // fired when connected
	}

	@Before
	public void setUp() throws IOException {
		serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("server_host", "127.0.0.1")
				.putInt("server_port", serverSocket.getLocalPort())
				.commit();
		service = ServiceHost.install();
	}

	@After
	public void tearDown() throws IOException {
		service.onUnbind(null);
		service.onDestroy();
		if (client != null) {
			client.close();
		}
		serverSocket.close();
	}

	private void storeLogin(String alias, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_alias", alias).putString("user_password", password).commit();
	}

	private void accept() throws IOException {
		serverSocket.setSoTimeout(10000);
		client = serverSocket.accept();
		in = new DataInputStream(client.getInputStream());
		out = new DataOutputStream(client.getOutputStream());
	}

	/**
	 * The next frame from the app, or null when none comes within the time. The main looper runs
	 * meanwhile: the service handles what it receives there.
	 */
	private byte[] nextFrame(int timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (in.available() < 2) {
			if (System.currentTimeMillis() > end) {
				return null;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		client.setSoTimeout(5000);
		byte[] frame = new byte[in.readShort()];
		in.readFully(frame);
		return frame;
	}

	/** The type of the next frame from the app (header bits 0-5), -1 when none comes. */
	private int nextType(int timeoutMillis) throws Exception {
		byte[] frame = nextFrame(timeoutMillis);
		return frame == null ? -1 : frame[0] & 0x3F;
	}

	private void send(byte[] frame) throws IOException {
		out.writeShort(frame.length);
		out.write(frame);
		out.flush();
	}

	/** Login accepted (13): i32 uid, i32 0, utf name. */
	private void sendLoginOk(int uid, String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		body.writeByte(13);
		body.writeInt(uid);
		body.writeInt(0);
		body.writeUTF(name);
		send(bytes.toByteArray());
	}

	/** Status (1): i8 level. */
	private void sendStatus(int level) throws IOException {
		send(new byte[] { 1, (byte) level });
	}

	/** Runs the main looper (where the service gets its results) until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A screen binds; the service connects. Returns the user name of the login frame. */
	private String connectAndReadLogin() throws Exception {
		new ServiceConnector(RuntimeEnvironment.getApplication(), listener);
		shadowOf(Looper.getMainLooper()).idle();
		accept();
		assertEquals("hello first", 6, nextType(5000));
		waitFor(() -> listener.connected > 0);
		byte[] login = nextFrame(2000);
		assertEquals(3, login[0] & 0x3F);
		DataInputStream body = new DataInputStream(new ByteArrayInputStream(login, 1, login.length - 1));
		return body.readUTF();
	}

	@Test
	public void logsInOnceWithTheStoredAccount() throws Exception {
		storeLogin("alice", "alice123");
		assertEquals("alice", connectAndReadLogin());

		sendLoginOk(1001, "alice");
		waitFor(() -> service.isLoggedIn());
		assertEquals(1, listener.loggedIn);
		assertEquals(1001, service.getUserId());

		// A screen that binds again is told it is logged in; no second login goes out.
		new ServiceConnector(RuntimeEnvironment.getApplication(), listener);
		waitFor(() -> listener.loggedIn == 2);
		assertEquals(-1, nextType(500));

		// Stopped while still bound, the service closes its connection.
		service.onDestroy();
		client.setSoTimeout(5000);
		while (in.read() != -1) {
		}
	}

	@Test
	public void withoutAccountOnlyAGuestLogsIn() throws Exception {
		service.addListener(listener);
		shadowOf(Looper.getMainLooper()).idle();
		accept();
		assertEquals(6, nextType(5000));
		waitFor(() -> listener.connected > 0);
		assertEquals("no stored account: no login", -1, nextType(500));

		service.setAnonymousLogin(true);
		service.addListener(listener);
		byte[] login = nextFrame(2000);
		assertEquals(3, login[0] & 0x3F);
		assertTrue("the device id rides along (F6)", (login[0] & 0x40) != 0);
		DataInputStream body = new DataInputStream(new ByteArrayInputStream(login, 1, login.length - 1));
		assertEquals("", body.readUTF());
		assertEquals("", body.readUTF());
	}

	@Test
	public void theLoginGoesOutAgainAfterAFailureOrWhenTheServerAsks() throws Exception {
		storeLogin("alice", "wrong");
		connectAndReadLogin();

		sendStatus(1); // login failed: the next bind logs in again
		assertEquals(-1, nextType(300));
		service.addListener(listener);
		assertEquals(3, nextType(2000));

		sendLoginOk(1001, "alice");
		waitFor(() -> service.isLoggedIn());
		sendStatus(4); // login required
		assertEquals(3, nextType(2000));
	}

	@Test
	public void sendsMadeOfflineGoOutAfterTheLogin() throws Exception {
		storeLogin("alice", "alice123");
		service.sendFriendRequest("receipt", "signature");
		shadowOf(Looper.getMainLooper()).idle();
		accept();
		assertEquals(6, nextType(5000));
		waitFor(() -> service.isConnected());
		assertEquals(3, nextType(2000));
		assertEquals("nothing before the login reply", -1, nextType(300));

		sendLoginOk(1001, "alice");
		assertEquals(26, nextType(2000));
	}
}
