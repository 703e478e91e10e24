package packet;

/**
 * Subtype 29 with no body after the subtype header.
 */
public final class SnapshotMessage extends SubtypeMessage {
	public SnapshotMessage() {
		super(29);
	}
}
