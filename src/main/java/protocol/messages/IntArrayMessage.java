/*
 * Carries a short array of small ints, each sent as one byte, preceded by a length byte after the
 * Message2 fields.
 */
package protocol.messages;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class IntArrayMessage extends Message2 {
    private int[] values;

    @Override
    protected void readFrom(WireInputStream in) throws IOException {
        super.readFrom(in);
        // Only the low six bits of the length byte count, so 0 to 63 values are read; a length
        // byte of 0x45 gives 5.
        this.values = new int[in.readByte() & 0x3F];
        int i = 0;
        while (i < this.values.length) {
            // Each value is a sign-extended byte, so 0xFF reads as -1.
            this.values[i] = in.readByte();
            ++i;
        }
    }

    @Override
    protected void writeTo(WireOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeByte(this.values.length);
        int i = 0;
        while (i < this.values.length) {
            out.writeByte(this.values[i]);
            ++i;
        }
    }

    public int[] getValues() {
        return this.values;
    }
}
