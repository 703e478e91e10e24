/*
 * Carries an optional flag byte and an optional int and long pair under message code 31. Presence
 * works at two levels: header flag seven says the flag byte is sent, and bit 0x40 of that byte
 * says the int and long follow. readFrom and writeTo test the two in the same order.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class OptionalFieldsMessage extends Message2 {
    /**
     * Bits 0x80 and 0x40 are flags, and the low six bits hold a small value returned by
     * getLowBits.
     */
    private byte flags6;
    private int value;
    private long stamp;

    public OptionalFieldsMessage() {
    }

    private void setFlag80() {
        this.flags6 = (byte) (this.flags6 | 0x80);
    }

    public void setFlag40() {
        this.flags6 = (byte) (this.flags6 | 0x40);
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        if (super.hasFlagSeven()) {
            this.flags6 = in.readByte();
        }
        // When flag seven is clear, flags6 is not read and keeps its current value, which is zero
        // on a fresh instance, so value and stamp are skipped.
        if (this.hasFlag40()) {
            this.value = in.readInt();
            this.stamp = in.readLong();
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        if (super.hasFlagSeven()) {
            out.writeByte(this.flags6);
        }
        if (this.hasFlag40()) {
            out.writeInt(this.value);
            out.writeLong(this.stamp);
        }
    }

    public int getValue() {
        return this.value;
    }

    public int getLowBits() {
        // Example: a flag byte of 0xC5 gives 5.
        return this.flags6 & 0x3F;
    }

    public long getStamp() {
        return this.stamp;
    }

    public boolean hasFlag80() {
        return (this.flags6 & 0x80) != 0;
    }

    public boolean isPresent() {
        return super.hasFlagSix();
    }

    public boolean hasFlag40() {
        return (this.flags6 & 0x40) != 0;
    }

    public OptionalFieldsMessage(int id) {
        this(id, (byte) 0, false, false, false);
    }

    public OptionalFieldsMessage(int id, byte flags6, boolean flagSix, boolean flag80, boolean flagSeven) {
        this(id, flags6, flagSix, flag80, flagSeven, -1, 0L);
    }

    public OptionalFieldsMessage(int id, byte flags6, boolean flagSix, boolean flag80, boolean flagSeven, int value, long stamp) {
        super(31, id);
        this.flags6 = flags6;
        this.value = value;
        this.stamp = stamp;
        if (flagSeven) {
            super.setFlagSeven();
        }
        if (flagSix) {
            super.setFlagSix();
        }
        if (flag80) {
            this.setFlag80();
        }
        // a value of -1 means no value and stamp are sent
        if (value > -1) {
            this.setFlag40();
            // Flag seven is forced on as well so that the flag byte carrying 0x40 is written;
            // otherwise the int and long could not be found by readFrom.
            super.setFlagSeven();
        }
    }
}
