/*
 * Decodes and encodes a list of Entry objects with a short count in front. Each entry is an int
 * id, a label and one flags byte, which may be followed by an int value and an extra string. The
 * flags byte packs the kind into its low six bits, uses 0x80 for "has value" and 0x40 for "payload
 * follows". writeTo rebuilds that byte from the Entry's kind and value.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class EntryListMessage extends Message2 {
	private ArrayList entries;
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		int size = input.readShort();
		
		entries = new ArrayList(size);
		
		for(int i = 0; i < size; i++) {
			int id = input.readInt();
			String label = input.readUTF();
			int flags = input.read();
			
			// Example: flags 0xC2 gives kind 2 and hasValue true, and its 0x40 bit means an int
			// and a string follow.
			byte kind = (byte)(flags & 0x3F);
			boolean hasValue = (flags & 0x80) != 0;
			
			Entry entry;
			
			// A payload entry keeps the int it read as its value. Other entries get 0 or -1 from
			// the four-argument constructor, so hasPayload is false for them.
			if((flags & 0x40) != 0)
				entry = new Entry(id, label, kind, input.readInt(), input.readUTF());
			else
				entry = new Entry(id, label, kind, hasValue);
			
			entries.add(entry);
		}
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeShort(entries.size());
		
		for(Iterator i = entries.iterator(); i.hasNext();) {
			Entry element = (Entry)i.next();
			
			output.writeInt(element.id);
			output.writeUTF(element.label);
			
			// hasValue means value >= 0 and hasPayload means value >= 1, so a payload entry always
			// gets both bits set.
			int flags = element.kind & 0x3F;
			
			if(element.hasValue())
				flags |= 0x80;
			
			if(element.hasPayload())
				flags |= 0x40;
			
			output.writeByte(flags);
			
			if(element.hasPayload()) {
				output.writeInt(element.value);
				output.writeUTF(element.extra);
			}
		}
	}
	
	public ArrayList getEntries() {
		return entries;
	}
	
	/**
	 * The value field holds three states: -1 means no value, 0 means a value without payload, and
	 * 1 or more means a payload follows on the wire.
	 */
	public static final class Entry {
		public final int id;
		public final String label;
		public final int kind;
		private int value;
		public final String extra;
		
		Entry(int id, String label, byte kind, boolean hasValue) {
			this(id, label, kind, hasValue ? 0 : -1, null);
		}
		
		public int getValue() {
			return value;
		}
		
		public boolean isRoot() {
			return kind == 0;
		}
		
		public boolean hasPayload() {
			return value >= 1;
		}
		
		public boolean hasValue() {
			return value >= 0;
		}
		
		public boolean isBranch() {
			return kind == 1;
		}
		
		public boolean isLeaf() {
			return kind == 2;
		}
		
		public void setValue(int value) {
			this.value = value;
		}
		
		Entry(int id, String label, byte kind, int value, String extra) {
			this.id = id;
			this.label = label;
			this.kind = kind;
			this.value = value;
			this.extra = extra;
		}
	}
}
