/*
 * Carries a flag byte and a start and end time as var-longs after the Message2 fields, read and
 * written in that order. The low four bits of the flag byte are tested one at a time, while
 * isActive reports header flag six rather than a bit of this byte.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class TimedFlagsMessage extends Message2 {
    private byte flags3;
    private long startTime;
    private long endTime;

    public boolean hasFlag8() {
        return (this.flags3 & 0x8) != 0;
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.flags3 = in.readByte();
        this.startTime = in.readVarLong();
        this.endTime = in.readVarLong();
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeByte(this.flags3);
        out.writeVarLong(this.startTime);
        out.writeVarLong(this.endTime);
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public boolean isActive() {
        return super.hasFlagSix();
    }

    public boolean hasFlag4() {
        return (this.flags3 & 0x4) != 0;
    }

    public boolean hasFlag2() {
        return (this.flags3 & 0x2) != 0;
    }

    public boolean hasFlag1() {
        return (this.flags3 & 0x1) != 0;
    }
}
