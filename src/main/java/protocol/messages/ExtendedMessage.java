/*
 * Carries a count, a flag byte and optional trailing data as the payload of a TypedMessage with
 * type id 1; the trailing data is a mode byte, a list of Attachment blocks and a name. readFrom
 * reads that trailing data only while the stream still has bytes. Each attachment is framed by a
 * var-long length and parsed from its own stream, and writeTo serialises each attachment into a
 * buffer first to learn that length. The flag byte packs single-bit flags in its low bits and a
 * kind in its top three bits.
 */
package protocol.messages;

import app.wire.ByteArrayBuffer;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import packet.ListCodec;

public final class ExtendedMessage extends TypedMessage {
    private int count;
    private byte flags5;
    private ArrayList attachments;
    private byte mode;
    private String name;

    public ExtendedMessage() {
        super(1);
    }

    /**
     * True when any bit of mask is set in the flag byte.
     */
    private boolean hasFlag(int mask) {
        return (this.flags5 & mask) != 0;
    }

    public boolean hasFlag1() {
        return this.hasFlag(1);
    }

    public boolean hasFlag4() {
        return this.hasFlag(4);
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.count = (int) in.readVarLong();
        this.flags5 = in.readByte();
        // If the stream ends right after the flag byte, mode, attachments and name stay unset, and
        // attachments remains null.
        if (in.hasAvailable()) {
            this.mode = in.readByte();
            // The attachment count is read unsigned, from 0 to 255.
            int attachmentCount = in.readByte() & 0xFF;
            this.attachments = new ArrayList(attachmentCount);
            int i = 0;
            while (i < attachmentCount) {
                // each attachment is a length-prefixed block of its own
                int len = (int) in.readVarLong();
                byte[] data = new byte[len];
                in.read(data);
                // Parsing each attachment from its own copy of the block means the outer stream
                // advances by len bytes however many of them the attachment itself reads.
                WireInputStream nested = new WireInputStream(new ByteArrayInputStream(data));
                Attachment attachment = new Attachment(nested);
                this.attachments.add(attachment);
                ++i;
            }
            if (in.hasAvailable()) {
                this.name = in.readUTF();
            }
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeVarLong(this.count);
        out.writeByte(this.flags5);
        out.writeByte(this.mode);
        // A null attachment list is written as count 0.
        if (this.attachments != null) {
            out.writeByte(this.attachments.size());
            Iterator iterator = this.attachments.iterator();
            while (iterator.hasNext()) {
                Attachment attachment = (Attachment) iterator.next();
                ByteArrayBuffer buffer = new ByteArrayBuffer();
                WireOutputStream nested = new WireOutputStream(buffer);
                attachment.writeTo(nested);
                // The nested stream's size is the number of bytes this attachment produced; it
                // serves as both the length prefix and the number of buffer bytes copied out.
                int size = nested.size();
                out.writeVarLong(size);
                out.write(buffer.getBuffer(), 0, size);
            }
        } else {
            out.writeByte(0);
        }
        // The name is written only when set, matching readFrom, which reads it only if bytes
        // remain.
        if (this.name != null) {
            out.writeUTF(this.name);
        }
    }

    public int getCount() {
        return this.count;
    }

    public ArrayList getAttachments() {
        return this.attachments;
    }

    public byte getMode() {
        return this.mode;
    }

    public byte getKind() {
        // The flag byte is widened unsigned before the shift, so the top three bits come out as 0
        // to 7; a flag byte of 0xA1 gives kind 5.
        return (byte) ((this.flags5 & 0xFF) >>> 5);
    }

    public boolean hasFlag2() {
        return this.hasFlag(2);
    }

    /**
     * One attachment: a kind byte, a short weight, an int array through ListCodec and a var-long
     * size. The constructor reads them and writeTo writes them in this order.
     */
    public static final class Attachment {
        private byte kind;
        private int[] codes;
        private short weight;
        private long size;

        Attachment(WireInputStream in) throws IOException {
            this.readFields(in);
        }

        private void readFields(WireInputStream in) throws IOException {
            this.kind = in.readByte();
            this.weight = in.readShort();
            this.codes = ListCodec.readIntArray(in);
            this.size = in.readVarLong();
        }

        public int[] getCodes() {
            return this.codes;
        }

        public long getSize() {
            return this.size;
        }

        public short getWeight() {
            return this.weight;
        }

        public byte getKind() {
            return this.kind;
        }

        public boolean hasSize() {
            // A size of zero counts as no size.
            return this.size != 0L;
        }

        public void writeTo(WireOutputStream out) throws IOException {
            out.writeByte(this.kind);
            out.writeShort(this.weight);
            ListCodec.writeIntArray(this.codes, out);
            out.writeVarLong(this.size);
        }
    }
}
