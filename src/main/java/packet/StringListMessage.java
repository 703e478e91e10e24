/*
 * Type 27, carrying an int count followed by that many strings.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class StringListMessage extends Message2 {
	/**
	 * Initialized at declaration, so writeTo on a fresh instance writes a count of 0. readFrom
	 * appends to this list, so reading twice into one instance keeps the earlier strings.
	 */
	private ArrayList strings = new ArrayList();
	
	public StringListMessage() {
		super(27);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		int size = input.readInt();
		
		for(int i = 0; i < size; i++) {
			String string = input.readUTF();
			
			strings.add(string);
		}
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeInt(strings.size());
		
		for(Iterator i = strings.iterator(); i.hasNext();) {
			String string = (String)i.next();
			
			output.writeUTF(string);
		}
	}
	
	public String[] getStrings() {
		// Each call builds a new array, so changes to it do not reach the list.
		return (String[])strings.toArray(new String[0]);
	}
}
