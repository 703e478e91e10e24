/*
 * Carries one index sent as a single byte after the Message2 fields; readFrom sign-extends that
 * byte, so 0xFF reads back as -1.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class ByteIndexMessage extends Message2 {
    private int index;

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.index = in.readByte();
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeByte(this.index);
    }

    public int getIndex() {
        return this.index;
    }
}
