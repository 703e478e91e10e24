/*
 * Subtype 17, whose body is a list handled entirely by ListCodec. readFrom stores what
 * ListCodec.read returns, and writeTo passes the same list back to ListCodec.write after the
 * subtype header.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class ListMessage extends SubtypeMessage {
	private ArrayList items;
	
	public ListMessage() {
		super(17);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		items = ListCodec.read(input);
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		ListCodec.write(items, output);
	}
	
	public ArrayList getItems() {
		return items;
	}
}
