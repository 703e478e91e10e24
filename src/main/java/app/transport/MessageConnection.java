package app.transport;

import java.io.IOException;

import app.wire.Message2;
import app.wire.WireException;

/**
 * Writes messages to a connection.
 */
public interface MessageConnection {
	/**
	 * With flush false the message may wait in a buffer until a later write flushes.
	 */
	void write(Message2 message, boolean flush) throws IOException, WireException;
}
