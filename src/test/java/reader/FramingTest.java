/*
 * Sends messages over a real loopback socket pair. SocketConnection writes frames on the client
 * side, and StreamMessageReader reads them on the accepted side. Messages are compared by their
 * serialized bytes, so the check holds for any message class. The second test writes a broken
 * frame by hand and then a good one. The first read must fail with PartialReadException, and the
 * next read must still give the good message.
 */
package reader;

import static app.wire.Frames.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import app.transport.SocketConnection;
import app.wire.Message2;
import app.wire.PartialReadException;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import packet.HeartbeatMessage;
import packet.PlayerStatusRequest;
import packet.TableListRequest;
import packet.TextBlock;

public class FramingTest {
	@Test
	public void readerGetsWhatTheWriterSendsInOrder() throws Exception {
		// The client connects before accept is called. This works because the backlog of 1 queues
		// the pending connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			Message2[] sent = {
					new TableListRequest(42),
					new PlayerStatusRequest(false, "ann", "pw", "a@b.c", 2, 30, 7, 5, "", new TextBlock("fb"), 0, true, ""),
					new HeartbeatMessage(9, 100, 2, 1234567890123L, 3, 500) };
			SocketConnection connection = new SocketConnection(client);
			// Only the last write passes true, and the reader must still get all three messages,
			// in the order they were sent.
			connection.write(sent[0], false);
			connection.write(sent[1], false);
			connection.write(sent[2], true);

			StreamMessageReader reader = new StreamMessageReader(accepted);
			for (Message2 message : sent)
				assertArrayEquals(bytes(message), bytes(reader.read()));
		}
	}

	@Test
	public void brokenFrameRaisesPartialReadExceptionAndTheNextFrameStillReads() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			// A type-20 alert whose text claims 5 bytes but the frame ends after its length.
			out.write(new byte[] { 0, 3, 20, 0, 5 });
			byte[] good = bytes(new TableListRequest(true));
			// The good frame uses the same layout: a short length, then the message bytes.
			out.writeShort(good.length);
			out.write(good);
			out.flush();

			StreamMessageReader reader = new StreamMessageReader(accepted);
			try {
				reader.read();
				fail("the broken frame was read");
			} catch (PartialReadException expected) {
			}
			// The reader took only the 3 bytes of the broken frame, so the next length prefix
			// lines up and the good message reads whole.
			assertArrayEquals(good, bytes(reader.read()));
		}
	}
}
