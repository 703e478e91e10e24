/*
 * Carries a small value, an optional extra byte and an optional var-long stamp under message code
 * 37. Header flag seven marks the extra byte and flag six marks the stamp. The constructors set
 * those flags from sentinel values, -1 for no extra and 0 for no stamp, and readFrom and writeTo
 * test them in the same order.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class OptionalTimedMessage extends Message2 {
    private int value;
    private long stamp;
    private int extra;

    public OptionalTimedMessage() {
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        // Only the low six bits of the value byte are kept, giving 0 to 63; a byte of 0x7F reads
        // as 63.
        this.value = in.readByte() & 0x3F;
        if (super.hasFlagSeven()) {
            // The extra byte is sign-extended, so 0xFF reads as -1.
            this.extra = in.readByte();
        }
        if (super.hasFlagSix()) {
            this.stamp = in.readVarLong();
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeByte(this.value);
        if (super.hasFlagSeven()) {
            out.writeByte(this.extra);
        }
        if (super.hasFlagSix()) {
            out.writeVarLong(this.stamp);
        }
    }

    public int getValue() {
        return this.value;
    }

    public long getStamp() {
        return this.stamp;
    }

    public int getExtra() {
        return this.extra;
    }

    public OptionalTimedMessage(int id, int count) {
        this(id, count, 0L, -1);
    }

    public OptionalTimedMessage(int id, int count, long stamp) {
        this(id, count, stamp, -1);
    }

    public OptionalTimedMessage(int id, int count, long stamp, int extra) {
        super(37, id);
        this.value = count;
        this.stamp = stamp;
        this.extra = extra;
        if (extra != -1) {
            super.setFlagSeven();
        }
        if (stamp != 0L) {
            super.setFlagSix();
        }
    }
}
