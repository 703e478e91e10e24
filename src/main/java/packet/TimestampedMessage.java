/*
 * Subtype 16, whose body is a timestamp as a var-long followed by one flag byte.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class TimestampedMessage extends SubtypeMessage {
	private int timestamp;
	private byte flags2;
	
	public TimestampedMessage() {
		super(16);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		// The var-long is cast to int, so a larger value keeps only its low 32 bits.
		timestamp = (int)input.readVarLong();
		flags2 = input.readByte();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeVarLong(timestamp);
		output.writeByte(flags2);
	}
}
