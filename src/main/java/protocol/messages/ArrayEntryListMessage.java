/*
 * Carries a list of entries as the payload of a TypedMessage with type id 3; each entry is a
 * one-byte token paired with an int array. readFrom and writeTo both handle the superclass fields
 * first. They then handle a one-byte entry count, followed by each token and its array, whose
 * encoding ListCodec owns.
 */
package protocol.messages;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import packet.ListCodec;

public final class ArrayEntryListMessage extends TypedMessage {
    private ArrayList items;

    public ArrayEntryListMessage() {
        super(3);
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        // The count is read unsigned, so it ranges from 0 to 255; a count byte of 0xFF gives 255
        // entries, not -1.
        int count = in.readByte() & 0xFF;
        this.items = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            byte token = in.readByte();
            int[] data = ListCodec.readIntArray(in);
            this.items.add(new ArrayEntry(token, data));
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        // A list that was never set is written as an empty list with count 0, so readFrom on the
        // other side builds an empty list.
        if (this.items == null) {
            out.writeByte(0);
            return;
        }
        out.writeByte(this.items.size());
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            ArrayEntry item = (ArrayEntry) iterator.next();
            out.writeByte(item.kind);
            ListCodec.writeIntArray(item.data, out);
        }
    }

    public ArrayList getItems() {
        return this.items;
    }

    public static final class ArrayEntry {
        public final byte kind;
        public final int[] data;

        ArrayEntry(byte kind, int[] data) {
            this.kind = kind;
            this.data = data;
        }
    }
}
