package app.session;

import packet.SubtypeMessage;

/**
 * Subtype 6 with no body after the subtype header.
 */
public final class SubtypeSixMessage extends SubtypeMessage {
	public SubtypeSixMessage() {
		super(6);
	}
}
