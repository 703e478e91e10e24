/*
 * Static helpers that encode a count-prefixed run of var-longs, either as a list of Entry ids or
 * as an int array. Each read has a matching write that emits the same layout.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists in a message body: a var-long count, then one var-long per item. A null list or array is
 * written as an empty one.
 */
public final class ListCodec {
	private ListCodec() {}
	
	public static ArrayList read(WireInputStream input) throws IOException {
		int size = (int)input.readVarLong();
		
		// Sized from the count so the list need not grow. A count of 0 gives an empty list.
		ArrayList items = new ArrayList(size);
		
		for(int i = 0; i < size; i++)
			items.add(new Entry((int)input.readVarLong()));
		
		return items;
	}
	
	public static void write(ArrayList items, WireOutputStream output) throws IOException {
		// Null is sent as count 0, so it reads back as an empty list rather than null.
		if(items == null) {
			output.writeVarLong(0);
			return;
		}
		
		output.writeVarLong(items.size());
		
		// Every item must be an Entry. For example, entries 5 and 9 go out as the var-longs 2, 5,
		// 9.
		for(Iterator i = items.iterator(); i.hasNext();)
			output.writeVarLong(((Entry)i.next()).id);
	}
	
	public static int[] readIntArray(WireInputStream input) throws IOException {
		int[] values = new int[(int)input.readVarLong()];
		
		for(int i = 0; i < values.length; i++)
			values[i] = (int)input.readVarLong();
		
		return values;
	}
	
	public static void writeIntArray(int[] values, WireOutputStream output) throws IOException {
		if(values == null) {
			output.writeVarLong(0);
			return;
		}
		
		output.writeVarLong(values.length);
		
		for(int i = 0; i < values.length; i++)
			output.writeVarLong(values[i]);
	}
	
	/**
	 * Wraps one id so that lists hold objects of one known type.
	 */
	public static final class Entry {
		public final int id;
		
		public Entry(int id) {
			this.id = id;
		}
	}
}
