/*
 * Wraps one string written as UTF. One constructor replaces null with an empty string, and the
 * other reads the string from a stream at construction.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class TextBlock {
	private String text;
	
	public TextBlock(String text) {
		if(text == null)
			text = "";

		this.text = text;
	}
	
	public void read(WireInputStream input) throws IOException {
		text = input.readUTF();
	}
	
	public void write(WireOutputStream output) throws IOException {
		output.writeUTF(text);
	}
	
	public TextBlock(WireInputStream input) throws IOException {
		read(input);
	}
}
