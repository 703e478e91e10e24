package requests;

import app.protocol.GameEvent;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Slot event 9, a spin: the bet per line as a var-long, the number of lines and whether the spin
 * is free.
 */
public final class TableSeatRequest extends GameEvent {
	private int bet;
	private byte lines;
	private boolean free;
	
	public TableSeatRequest() {
		super(9);
	}
	
	public TableSeatRequest(int bet, byte lines, boolean free) {
		this();
		
		this.bet = bet;
		this.lines = lines;
		this.free = free;
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		bet = (int)input.readVarLong();
		lines = input.readByte();
		free = input.readBoolean();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeVarLong(bet);
		output.writeByte(lines);
		output.writeBoolean(free);
	}
}
