package app.protocol;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import packet.ListCodec;

/**
 * Slot event 3, the pay table. The request has no body. The reply is a count byte, then per
 * symbol its index and the payouts for 2, 3, ... matching symbols as a ListCodec int array.
 */
public final class PayTable extends GameEvent {
	private ArrayList entries;
	
	public PayTable() {
		super(3);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		if(!input.hasAvailable()) return;
		int size = input.readUnsignedByte();
		
		entries = new ArrayList(size);
		
		for(int i = 0; i < size; i++)
			entries.add(new PayEntry(input.readUnsignedByte(), ListCodec.readIntArray(input)));
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		if(entries == null) return;
		output.writeByte(entries.size());
		
		for(Iterator i = entries.iterator(); i.hasNext();) {
			PayEntry entry = (PayEntry)i.next();
			
			output.writeByte(entry.index);
			ListCodec.writeIntArray(entry.counts, output);
		}
	}
	
	public ArrayList getEntries() {
		return entries;
	}
	
	public static final class PayEntry {
		private final int index;
		private final int[] counts;
		
		PayEntry(int index, int[] counts) {
			this.index = index;
			this.counts = counts;
		}
		
		public int getIndex() {
			return index;
		}
		
		public int[] getCounts() {
			return counts;
		}
	}
}
