/*
 * Carries a list of records after the Message2 fields; each record is an id byte, a var-long
 * offset and a size byte. readFrom fills an array and then a LinkedList copy of it. getRecords
 * returns the array, while writeTo serialises the list.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public final class RecordListMessage extends Message2 {
    private Record[] recordArray;
    private LinkedList recordList;

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        // The count byte is signed, so a byte above 0x7F gives a negative size and the array
        // allocation throws.
        int count = in.readByte();
        this.recordArray = new Record[count];
        int i = 0;
        while (i < this.recordArray.length) {
            int id = in.readByte();
            long offset = in.readVarLong();
            int size = in.readByte();
            this.recordArray[i] = new Record(id, offset, (byte) size);
            ++i;
        }
        // The list holds the same Record objects as the array, but adding or removing list
        // elements does not change the array.
        this.recordList = new LinkedList(java.util.Arrays.asList(this.recordArray));
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        // writeTo reads recordList, so it needs readFrom to have filled the list first.
        out.writeByte(this.recordList.size());
        Iterator iterator = this.recordList.iterator();
        while (iterator.hasNext()) {
            Record record = (Record) iterator.next();
            out.writeByte(record.id);
            out.writeVarLong(record.offset);
            out.writeByte(record.size);
        }
    }

    public Record[] getRecords() {
        return this.recordArray;
    }

    public static final class Record {
        public final int id;
        public final long offset;
        public final byte size;

        public Record(int id, long offset, byte size) {
            this.id = id;
            this.offset = offset;
            this.size = size;
        }
    }
}
