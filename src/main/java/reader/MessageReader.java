package reader;

import java.io.IOException;

import app.wire.Message2;
import app.wire.PartialReadException;

/**
 * Reads one message at a time from a connection.
 */
public interface MessageReader {
	/**
	 * Blocks until a whole message has arrived. A frame that does not parse throws
	 * PartialReadException; the next read starts at the following frame.
	 */
	Message2 read() throws IOException, PartialReadException;
}
