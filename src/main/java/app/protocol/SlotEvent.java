package app.protocol;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Slot event 2, a slot error: the code as a var-long (27 not enough chips).
 */
public final class SlotEvent extends GameEvent {
	private int code;
	
	public SlotEvent() {
		super(2);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		code = (int)input.readVarLong();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeVarLong(code);
	}
	
	public int getCode() {
		return code;
	}
}
