/*
 * Holds a configuration record: fixed-width header fields, a list of timestamps, a key of up to
 * five bytes, a list of Setting entries and a trailing retries byte. readFrom and writeTo walk
 * these fields in the same order after the Message2 fields, so any added field must go at the same
 * point in both. The count and keyLength fields record how many entries and key bytes were read,
 * and they drive how many writeTo emits.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class ConfigMessage extends Message2 {
    private int port;
    private int interval;
    private long deadline;
    private long window;
    private byte mode;
    private byte level;
    private byte count;
    private Setting[] entries;
    private byte kind;
    private byte[] key;
    private byte keyLength;
    private long[] timestamps;
    private short delay;
    private byte priority;
    private boolean enabled;
    private byte retries;
    private byte limit;

    public long getDeadline() {
        return this.deadline;
    }

    public int getPort() {
        return this.port;
    }

    public Setting[] getEntries() {
        return this.entries;
    }

    public long[] getTimestamps() {
        return this.timestamps;
    }

    public int getInterval() {
        return this.interval;
    }

    public byte getMode() {
        return this.mode;
    }

    public byte[] getKey() {
        return this.key;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * limit is the threshold readFrom compares with the bytes still available before reading the
     * trailing retries byte, so it must be set before readFrom runs.
     */
    public void setLimit(byte limit) {
        this.limit = limit;
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.port = in.readShort();
        this.interval = in.readInt();
        this.mode = in.readByte();
        this.level = in.readByte();
        // The signed count byte both sizes the entries array and is kept in count for writeTo; the
        // entries themselves are read only after the key.
        this.entries = new Setting[this.count = in.readByte()];
        this.kind = in.readByte();
        this.delay = in.readShort();
        this.priority = in.readByte();
        this.deadline = in.readVarLong();
        this.window = in.readVarLong();
        this.enabled = in.readBoolean();
        // The timestamp count is one signed byte, and each timestamp is a var-long.
        this.timestamps = new long[in.readByte()];
        int keyBytes = 0;
        while (keyBytes < this.timestamps.length) {
            this.timestamps[keyBytes] = in.readVarLong();
            ++keyBytes;
        }
        // the key runs up to five bytes and ends early at a -1 byte
        byte[] rawKey = new byte[5];
        int termIndex = 0;
        // Each byte is stored before it is compared, so a -1 terminator lands in rawKey but is not
        // counted. After five bytes the loop stops without needing a terminator.
        while (termIndex < 5 && (rawKey[termIndex] = in.readByte()) != -1) {
            ++termIndex;
        }
        // Example: the bytes 7, 9, -1 give keyLength 2 and key {7, 9}. Five bytes with no -1 among
        // them keep the whole five-byte buffer as the key.
        this.keyLength = (byte) termIndex;
        if (termIndex != 5) {
            this.key = new byte[termIndex];
            int copy = 0;
            while (copy < termIndex) {
                this.key[copy] = rawKey[copy];
                ++copy;
            }
        } else {
            this.key = rawKey;
        }
        int entryIndex = 0;
        while (entryIndex < this.count) {
            // Java evaluates arguments left to right, so the Setting fields are read in the order
            // of this call, which writeTo mirrors field by field.
            this.entries[entryIndex] = new Setting(in.readInt(), in.readUTF(), in.readVarLong(), in.readByte(), in.readBoolean(), in.readBoolean(), in.readVarLong(), in.readByte(), in.readByte(), in.readByte());
            ++entryIndex;
        }
        // The trailing retries byte is read only when more than limit bytes remain; otherwise it
        // defaults to 20. With limit 0, a single remaining byte is enough.
        if (in.available() > this.limit) {
            this.retries = in.readByte();
        } else {
            this.retries = 20;
        }
    }

    @Override
    protected boolean isIncludable() {
        return true;
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeShort(this.port);
        out.writeInt(this.interval);
        out.writeByte(this.mode);
        out.writeByte(this.level);
        out.writeByte(this.count);
        out.writeByte(this.kind);
        out.writeShort(this.delay);
        out.writeByte(this.priority);
        out.writeVarLong(this.deadline);
        out.writeVarLong(this.window);
        out.writeBoolean(this.enabled);
        out.writeByte(this.timestamps.length);
        long[] timestampArray = this.timestamps;
        int timestampCount = timestampArray.length;
        int index = 0;
        while (index < timestampCount) {
            long timestamp = timestampArray[index];
            out.writeVarLong(timestamp);
            ++index;
        }
        int copy = 0;
        while (copy < this.keyLength) {
            out.writeByte(this.key[copy]);
            ++copy;
        }
        // The -1 terminator follows only a key shorter than five bytes, matching readFrom, which
        // stops at five bytes without one.
        if (this.keyLength < 5) {
            out.writeByte(-1);
        }
        index = 0;
        while (index < this.count) {
            Setting entry = this.entries[index];
            out.writeInt(entry.id);
            out.writeUTF(entry.name);
            out.writeVarLong(entry.size);
            out.writeByte(entry.type);
            out.writeBoolean(entry.locked);
            out.writeBoolean(entry.hidden);
            out.writeVarLong(entry.timestamp);
            out.writeByte(entry.level);
            out.writeByte(entry.slot);
            out.writeByte(entry.rank);
            ++index;
        }
        // retries is always written, including when readFrom fell back to the default of 20.
        out.writeByte(this.retries);
    }

    public int getRetries() {
        return this.retries;
    }

    /**
     * delay is held in units of ten milliseconds, so a stored delay of 15 gives 150.
     */
    public int getDelayMillis() {
        return this.delay * 10;
    }

    public byte getLevel() {
        return this.level;
    }

    public byte getKind() {
        return this.kind;
    }

    public byte getPriority() {
        return this.priority;
    }

    public long getWindow() {
        return this.window;
    }

    /**
     * One entry of the settings list. writeTo emits its fields in the same order that readFrom
     * passes them to this constructor.
     */
    public static class Setting {
        public final int id;
        public final String name;
        public final long size;
        public final byte type;
        public final boolean locked;
        public final boolean hidden;
        public final long timestamp;
        public final byte level;
        public final byte slot;
        public final byte rank;

        public Setting(int id, String name, long size, byte type, boolean locked, boolean hidden, long timestamp, byte level, byte slot, byte rank) {
            this.id = id;
            this.name = name;
            this.size = size;
            this.type = type;
            this.locked = locked;
            this.hidden = hidden;
            this.timestamp = timestamp;
            this.level = level;
            this.slot = slot;
            this.rank = rank;
        }
    }
}
