/*
 * Serializes a kind byte, a count int and a name. Only when flag six is set does an extra string
 * and the inherited sequence int follow. The five-argument constructor sets flag six exactly when
 * extra is non-null, and readFrom checks the same flag to decide whether to expect that tail.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class ExtendedRecord extends Message2 {
	private byte kind;
	private int count;
	private String name;
	private String extra;
	
	public ExtendedRecord() {}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		kind = input.readByte();
		count = input.readInt();
		name = input.readUTF();
		
		if(hasFlagSix()) {
			extra = input.readUTF();
			// The sequence int is read only if bytes remain, so a stream that ends right after the
			// extra string still decodes, with sequence left untouched.
			if(input.hasAvailable())
				sequence = input.readInt();
		}
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeByte(kind);
		output.writeInt(count);
		output.writeUTF(name);
		
		if(hasFlagSix()) {
			output.writeUTF(extra);
			output.writeInt(sequence);
		}
	}
	
	public byte getKind() {
		return kind;
	}
	
	public String getExtra() {
		return extra;
	}
	
	public int getCount() {
		return count;
	}
	
	public String getName() {
		return name;
	}
	
	public ExtendedRecord(byte kind, int count, String name) {
		// Passing null for extra leaves flag six clear, so only the first three fields are
		// written.
		this(kind, count, name, null, 0);
	}
	
	public ExtendedRecord(byte kind, int count, String name, String extra, int sequence) {
		super(17);
		
		this.kind = kind;
		this.count = count;
		this.name = name;
		this.extra = extra;
		
		if(extra != null)
			setFlagSix();
		
		this.sequence = sequence;
	}
}
