package app.protocol;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Blackjack event 7, an error: the code as a var-long (4 not enough chips, 10 blackjack locked).
 */
public final class ErrorMessage extends GameEvent {
	private int error;
	
	public ErrorMessage() {
		super(7);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		error = (int)input.readVarLong();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeVarLong(error);
	}
	
	public int getError() {
		return error;
	}
}
