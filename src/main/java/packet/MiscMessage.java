package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Type 20, a server alert: the text, with flag six set when the screen must close after it.
 */
public final class MiscMessage extends Message2 {
	private String message;
	
	public MiscMessage() {}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		message = input.readUTF();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeUTF(message);
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean shouldFinish() {
		return hasFlagSix();
	}
}
