package app.session;

import packet.SubtypeMessage;

/**
 * Subtype 3 with no body after the subtype header.
 */
public final class SubtypeThreeMessage extends SubtypeMessage {
	public SubtypeThreeMessage() {
		super(3);
	}
}
