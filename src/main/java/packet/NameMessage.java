/*
 * Subtype 22, whose body is a single string after the SubtypeMessage header. decode creates it
 * empty, and readFrom fills the name.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public class NameMessage extends SubtypeMessage {
	private String name;
	
	public NameMessage() {
		super(22);
	}

	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		name = input.readUTF();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeUTF(name);
	}
	
	public String getName() {
		return name;
	}
}
