/*
 * Checks over one loopback socket pair that the two message stacks read each other's bytes. A
 * CustomErrorMessage sent with MessageSender is read by StreamMessageReader as a MiscMessage with
 * the same text and finish flag. A TableListRequest written through SocketConnection is received
 * by MessageReceiver as a UserInfoRequestMessage carrying the same id, 42.
 */
package com.quataren.poker.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.transport.SocketConnection;
import com.quataren.poker.net.messages.CustomErrorMessage;
import com.quataren.poker.net.messages.UserInfoRequestMessage;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import packet.MiscMessage;
import packet.TableListRequest;
import reader.StreamMessageReader;

/**
 * The older wire and the newer one frame and lay out the shared type codes alike.
 */
public class OldNewWireTest {
	@Test
	public void eachWireReadsWhatTheOtherWrites() throws Exception {
		// Port 0 lets the system pick a free port, and the client's connection waits in the
		// backlog of 1, so accept in the same header returns at once.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			MessageSender.createMessageSender(accepted).send(new CustomErrorMessage("maintenance", true));
			MiscMessage alert = (MiscMessage) new StreamMessageReader(client).read();
			assertEquals("maintenance", alert.getMessage());
			assertTrue(alert.shouldFinish());

			new SocketConnection(client).write(new TableListRequest(42), true);
			UserInfoRequestMessage request = (UserInfoRequestMessage) MessageReceiver.createMessageReceiver(accepted).receive();
			assertEquals(42, request.getUserId());
		}
	}
}
