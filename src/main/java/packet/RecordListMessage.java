/*
 * Holds an array of Record entries, each a name, a long time and a flags byte, with a short count
 * in front. readFrom sets count along with the array, and count then drives writeTo's loop, so it
 * has to stay equal to records.length.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class RecordListMessage extends Message2 {
	private Record[] records;
	private int count;
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		// Assigning count and allocating the array in one expression keeps the two equal; for
		// example, a count of 2 reads two name/time/flags triples.
		records = new Record[count = input.readShort()];
		
		for(int i = 0; i < records.length; i++)
			records[i] = new Record(input.readUTF(), input.readLong(), input.readByte());
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeShort(count);
		
		for(int i = 0; i < count; i++) {
			Record record = records[i];
			
			output.writeUTF(record.name);
			output.writeLong(record.time);
			// flags is an int but travels as one byte and comes back through readByte, so after
			// decoding it lies in -128 to 127.
			output.writeByte(record.flags);
		}
	}
	
	public static final class Record {
		public final String name;
		public final long time;
		public final int flags;
		
		public Record(String name, long time, int flags) {
			this.name = name;
			this.time = time;
			this.flags = flags;
		}
	}
}
