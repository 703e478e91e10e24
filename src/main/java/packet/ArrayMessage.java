/*
 * Encodes subtype 25 of SubtypeMessage. Its body has two layouts, and flag seven picks between
 * them: one is a list of int indices, the other is a fixed group of label, count, tag, mode, level
 * and offset. Both readFrom and writeTo put the inherited sequence int first and then branch on
 * hasFlagSeven, so each side picks the same layout. The private constructor sets the flag only
 * when indices is null.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class ArrayMessage extends SubtypeMessage {
	private int[] indices;
	private String label;
	private int count;
	private String tag;
	private int mode;
	private int level;
	private long offset;
	
	public ArrayMessage() {
		super(25);
	}
	
	@Override
	public void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		sequence = input.readInt();
		
		if(hasFlagSeven()) {
			// No indices travel in the flagged layout, so the field gets an empty array rather
			// than staying null.
			indices = new int[0];
			
			label = input.readUTF();
			count = input.readInt();
			
			tag = input.readUTF();
			
			mode = input.readUnsignedByte();
			level = input.readUnsignedByte();
			offset = input.readVarLong();
			return;
		}
		
		// The count is one unsigned byte, so at most 255 indices can be read; for example, a byte
		// of 3 is followed by three ints.
		indices = new int[input.readUnsignedByte()];
		
		for(int i = 0; i < indices.length; i++)
			indices[i] = input.readInt();
	}

	@Override
	public void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeInt(sequence);
		
		if(hasFlagSeven()) {
			output.writeUTF(label);
			output.writeInt(count);
			
			output.writeUTF(tag);
			
			output.writeByte(mode);
			output.writeByte(level);
			output.writeVarLong(offset);
			return;
		}
		
		// The length goes out as a single byte to match the unsigned-byte count that readFrom
		// expects.
		output.writeByte(indices.length);
		
		for(int i = 0; i < indices.length; i++)
			output.writeInt(indices[i]);
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * A null array is rejected after delegation, so an instance built through this constructor
	 * always uses the index layout.
	 */
	public ArrayMessage(int[] indices, int sequence) {
		this(indices, sequence, null, 0, null, 0, 0, 0);
		
		if(indices == null)
			throw new NullPointerException();
	}
	
	private ArrayMessage(int[] indices, int sequence, String label, int count, String tag, int mode, int level, long offset) {
		this();
		
		this.indices = indices;
		this.sequence = sequence;
		
		this.label = label;
		this.count = count;
		this.tag = tag;
		this.mode = mode;
		this.level = level;
		this.offset = offset;
		
		if(indices == null)
			setFlagSeven();
	}
}
