/*
 * Encodes a count int and a list of Stat entries in three passes. The first pass carries each
 * entry's id, start, end and active flag, the second every entry's current, and the third every
 * total, both as var-longs. readFrom reads each later pass only if bytes remain, so a shorter
 * stream leaves current and total at 0. writeTo emits all three passes, or only a zero size when
 * items is null.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class StatListMessage extends Message2 {
	private ArrayList items;
	private int count;
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		count = input.readInt();
		
		int size = input.readInt();
		
		items = new ArrayList();
		
		for(int i = 0; i < size; i++)
			items.add(new Stat(input.readLong(), input.readLong(), input.readLong(), input.readBoolean(), 0, 0));
		
		// Remaining bytes are checked once per pass, not per entry, so each pass is either read
		// for every entry or skipped entirely.
		if(input.hasAvailable()) {
			for(Iterator i = items.iterator(); i.hasNext();)
				((Stat)i.next()).setCurrent(input.readVarLong());
		}
		
		if(input.hasAvailable()) {
			for(Iterator i = items.iterator(); i.hasNext();)
				((Stat)i.next()).setTotal(input.readVarLong());
		}
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		output.writeInt(count);
		
		// A null list goes out as size 0, which readFrom turns into an empty list rather than
		// null.
		if(items == null) {
			output.writeInt(0);
			return;
		}
		
		output.writeInt(items.size());
		
		for(Iterator i = items.iterator(); i.hasNext();) {
			Stat stat = (Stat)i.next();
			
			output.writeLong(stat.id);
			output.writeLong(stat.start);
			output.writeLong(stat.end);
			output.writeBoolean(stat.active);
		}
		
		for(Iterator i = items.iterator(); i.hasNext();) {
			Stat stat = (Stat)i.next();
			
			output.writeVarLong(stat.current);
		}
		
		for(Iterator i = items.iterator(); i.hasNext();) {
			Stat stat = (Stat)i.next();
			
			output.writeVarLong(stat.total);
		}
	}
	
	public ArrayList getItems() {
		return items;
	}
	
	public static final class Stat {
		public final long id;
		public final long start;
		public final long end;
		public final boolean active;
		public long current;
		public long total;
		
		Stat(long id, long start, long end, boolean active, long current, long total) {
			this.id = id;
			this.start = start;
			this.end = end;
			this.active = active;
			this.current = current;
			this.total = total;
		}
		
		public void setCurrent(long current) {
			this.current = current;
		}
		
		public void setTotal(long total) {
			this.total = total;
		}
	}
}
