/*
 * A level byte followed by an optional text string. The text is written only when non-null and
 * read only when bytes remain, so a missing text decodes as null.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class StatusMessage extends Message2 {
	private int level;
	private String text;
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		// readByte is signed, so the level after decoding lies in -128 to 127.
		level = input.readByte();
		
		if(input.hasAvailable())
			text = input.readUTF();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeByte(level);
		
		if(text != null)
			output.writeUTF(text);
	}
	
	public int getLevel() {
		return level;
	}
	
	public String getText() {
		return text;
	}
}
