/*
 * Carries a var-long time and an optional extra byte under message code 33. Flag seven of the
 * Message2 header marks the extra byte as present. readFrom tests that flag only after
 * super.readFrom has run, and writeTo tests it in the same place.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class LongWithOptionalMessage extends Message2 {
    private long time;
    private byte extra;

    public LongWithOptionalMessage() {
    }

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.time = in.readVarLong();
        if (super.hasFlagSeven()) {
            this.extra = in.readByte();
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeVarLong(this.time);
        if (super.hasFlagSeven()) {
            out.writeByte(this.extra);
        }
    }

    public long getTime() {
        return this.time;
    }

    /**
     * Reports flag six of the header; no field of this class depends on it.
     */
    public boolean hasExtra3() {
        return super.hasFlagSix();
    }

    public byte getExtra() {
        return this.extra;
    }

    public LongWithOptionalMessage(int id, long time, byte extra) {
        this(id, time, extra, false);
    }

    public LongWithOptionalMessage(int id, long time, byte extra, boolean hasExtra3) {
        super(33, id);
        this.time = time;
        this.extra = extra;
        // An extra of -1 means none: flag seven stays clear, so the byte is neither written nor
        // read.
        if (extra != -1) {
            super.setFlagSeven();
        }
        if (hasExtra3) {
            super.setFlagSix();
        }
    }
}
