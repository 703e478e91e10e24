package app.transport;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import app.wire.EncodedMessage;
import app.wire.Message2;
import app.wire.WireException;

/**
 * Writes frames in the layout StreamMessageReader reads: a 2-byte big-endian size, then the
 * serialized message.
 */
public final class SocketConnection implements MessageConnection {
	private final DataOutputStream output;

	public SocketConnection(Socket socket) throws IOException {
		output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/**
	 * synchronized keeps one frame's size and body together when several threads write.
	 */
	@Override
	public synchronized void write(Message2 message, boolean flush) throws IOException, WireException {
		EncodedMessage encoded = Message2.serialize(message);
		// A size above 32767 cannot be carried in the signed 16-bit prefix.
		if (encoded.size > Short.MAX_VALUE)
			throw new IllegalStateException("Message too long");

		output.writeShort(encoded.size);
		output.write(encoded.bytes, 0, encoded.size);
		if (flush)
			output.flush();
	}
}
