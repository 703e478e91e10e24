/*
 * Subtype 1, whose body is two strings read and written in the same order after the SubtypeMessage
 * header. SubtypeMessage.decode creates it through the no-arg constructor, and nothing but
 * readFrom fills the fields.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class LoginMessage extends SubtypeMessage {
	private String first;
	private String second;
	
	public LoginMessage() {
		super(1);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		first = input.readUTF();
		second = input.readUTF();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeUTF(first);
		output.writeUTF(second);
	}
	
	public String getSecond() {
		return second;
	}
	
	public String getFirst() {
		return first;
	}
}
