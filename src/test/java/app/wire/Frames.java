package app.wire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Test helpers: message bytes laid out field by field, and reading them back.
 */
public final class Frames {
	public interface Body {
		void write(WireOutputStream out) throws IOException;
	}

	public static byte[] bytes(Body body) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		body.write(new WireOutputStream(buffer));
		return buffer.toByteArray();
	}

	public static byte[] bytes(Message2 message) throws WireException {
		EncodedMessage encoded = Message2.serialize(message);
		return Arrays.copyOf(encoded.bytes, encoded.size);
	}

	/**
	 * Reads a message of the given class from the bytes and checks that writing it gives them back.
	 */
	public static <T extends Message2> T readBack(byte[] bytes, Class<T> type) throws Exception {
		Message2 message = Message2.read(new WireInputStream(new ByteArrayInputStream(bytes)));
		assertEquals(type, message.getClass());
		assertArrayEquals(bytes, bytes(message));
		return type.cast(message);
	}

	/**
	 * Writes the message, reads it back and checks that the class and the bytes are the same.
	 */
	public static <T extends Message2> T roundTrip(T message) throws Exception {
		return (T) readBack(bytes(message), message.getClass());
	}
}
