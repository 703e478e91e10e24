/*
 * Carries one int encoded as a var-long after the Message2 fields, so small values take fewer
 * bytes; readFrom narrows the decoded long to int, keeping only its low 32 bits.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class CompactIntMessage extends Message2 {
    private int value;

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        this.value = (int)in.readVarLong();
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeVarLong(this.value);
    }

    public int getValue() {
        return this.value;
    }
}
