/*
 * Carries a single value sent as one byte after the Message2 fields. Reading sign-extends it, so
 * stored values fall in -128 to 127 and 0xFF comes back as -1.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class ByteValueMessage extends Message2 {
    private int value;

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.value = in.readByte();
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeByte(this.value);
    }

    public int getValue() {
        return this.value;
    }
}
