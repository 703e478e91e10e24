package packet;

/**
 * Subtype 12 with no body after the subtype header.
 */
public final class ConfirmMessage extends SubtypeMessage {
	public ConfirmMessage() {
		super(12);
	}
}
