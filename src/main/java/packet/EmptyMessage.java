/*
 * A Message2 built with type 5 that adds no body fields of its own.
 */
package packet;

import app.wire.Message2;

public final class EmptyMessage extends Message2 {
	public EmptyMessage() {
		super(5);
	}
}
