/*
 * Carries two strings, an optional TextBlock signalled by flag six, and an optional trailing
 * string. The constructor replaces a null first or second with an empty string and sets flag six
 * exactly when a block is given.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class LabeledMessage extends Message2 {
	private String first;
	private String second;
	private TextBlock block;
	private String extra;
	
	public LabeledMessage() {}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		first = input.readUTF();
		second = input.readUTF();
		
		if(hasBlock())
			block = new TextBlock(input);
		
		// No flag marks the trailing string; it is read only when bytes remain, which matches
		// writeTo writing it only when it is non-null.
		if(input.hasAvailable())
			extra = input.readUTF();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeUTF(first);
		output.writeUTF(second);
		
		if(hasBlock())
			block.write(output);
		
		if(extra != null)
			output.writeUTF(extra);
	}
	
	public boolean hasBlock() {
		return hasFlagSix();
	}
	
	public LabeledMessage(String first, String second, TextBlock block, String extra) {
		super(3);
		
		if(second == null)
			second = "";

		if(first == null)
			first = "";
		
		this.first = first;
		this.second = second;
		this.block = block;
		
		if(block != null)
			setFlagSix();
		
		this.extra = extra;
	}
}
