package reader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import app.wire.Message2;
import app.wire.PartialReadException;
import app.wire.WireInputStream;

/**
 * Reads frames of a 2-byte big-endian length and that many bytes holding one message. Each message
 * is parsed from its own frame, so a body that tests for remaining bytes sees only its own.
 */
public final class StreamMessageReader implements MessageReader {
	private final DataInputStream input;

	public StreamMessageReader(Socket socket) throws IOException {
		input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	}

	@Override
	public Message2 read() throws IOException, PartialReadException {
		int size = input.readShort();
		if (size <= 0)
			throw new IOException("Illegal message length: " + size);

		byte[] frame = new byte[size];
		input.readFully(frame);

		ByteArrayInputStream bytes = new ByteArrayInputStream(frame);
		try {
			return Message2.read(new WireInputStream(bytes));
		} catch (IOException e) {
			throw new PartialReadException(e, size - bytes.available(), frame);
		} catch (RuntimeException e) {
			// A bad count in the body shows as a negative array size or the like.
			throw new PartialReadException(new IOException(e), size - bytes.available(), frame);
		}
	}
}
