/*
 * Two strings under Message2 type 26. readFrom and writeTo do not call the Message2 versions, so
 * the body starts directly with the two strings.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class PairMessage extends Message2 {
	private String first;
	private String second;
	
	public PairMessage() {}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		first = input.readUTF();
		second = input.readUTF();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		output.writeUTF(first);
		output.writeUTF(second);
	}
	
	public PairMessage(String first, String second) {
		super(26);
		
		this.first = first;
		this.second = second;
	}
}
