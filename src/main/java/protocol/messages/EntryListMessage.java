/*
 * Carries a list of entries as the payload of a TypedMessage with type id 4; each entry is a
 * signed kind byte plus a width and a height. After the superclass fields come a one-byte count
 * and then three bytes per entry, in list order.
 */
package protocol.messages;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class EntryListMessage extends TypedMessage {
    private ArrayList entries;

    public EntryListMessage() {
        super(4);
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        // The count, width and height are all read unsigned, so each ranges from 0 to 255, while
        // kind stays a signed byte.
        int count = in.readUnsignedByte();
        this.entries = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            byte kind = in.readByte();
            int width = in.readUnsignedByte();
            int height = in.readUnsignedByte();
            this.entries.add(new Entry(kind, width, height));
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        // A list that was never set is written as count 0, which readFrom turns into an empty
        // list.
        if (this.entries == null) {
            out.writeByte(0);
            return;
        }
        out.writeByte(this.entries.size());
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            out.writeByte(entry.kind);
            out.writeByte(entry.width);
            out.writeByte(entry.height);
        }
    }

    public static class Entry {
        public final byte kind;
        public final int width;
        public final int height;

        public Entry(byte kind, int width, int height) {
            this.kind = kind;
            this.width = width;
            this.height = height;
        }
    }
}
