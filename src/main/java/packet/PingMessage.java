/*
 * A subtype 2 message whose body is a single boolean, written and read after the subtype header.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Subtype 2: one boolean after the subtype header.
 */
public final class PingMessage extends SubtypeMessage {
	private boolean flag;
	
	public PingMessage() {
		super(2);
	}
	
	public PingMessage(boolean flag) {
		this();
		
		this.flag = flag;
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		// Read after the header, matching the order in writeTo.
		flag = input.readBoolean();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeBoolean(flag);
	}
}
