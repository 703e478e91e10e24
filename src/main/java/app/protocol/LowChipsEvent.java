/*
 * Carries two var-long amounts after the game-event header. They are read and written in the same
 * order, chips before refill, so both sides agree.
 */
package app.protocol;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Slot event 4, low chips: the chips held and the refill offered, as var-longs.
 */
public final class LowChipsEvent extends GameEvent {
	private long chips;
	private long refill;
	
	public LowChipsEvent() {
		super(4);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		// The inherited part is read first, mirroring writeTo, where the parent writes its part
		// before these two values.
		super.readFrom(input);
		
		chips = input.readVarLong();
		refill = input.readVarLong();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeVarLong(chips);
		output.writeVarLong(refill);
	}
	
	public long getChips() {
		return chips;
	}
	
	public long getRefill() {
		return refill;
	}
}
