/*
 * DataOutputStream that adds writeVarLong, the encoder read by WireInputStream.readVarLong. It
 * writes to the wrapped stream directly and updates written itself, so size() stays accurate.
 */
package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class WireOutputStream  extends DataOutputStream{
    public WireOutputStream(OutputStream out) {
        super(out);
    }

    // Writes the sign in bit 7 and six magnitude bits in the first byte, then seven bits per byte.
    public void writeVarLong(long n) throws IOException {
        boolean negative = false;
        if (n < 0) {
            negative = true;
            n = -n;
        }
        // For example, 5 becomes the single byte 5 and -5 the byte 0x85.
        int v = ((int) n) & 63;
        if (negative) {
            v |= 128;
        }
        n >>>= 6;
        // Bit 6 on the first byte and bit 7 on each middle byte mark that more bytes follow; the
        // last byte has its top bit clear.
        if (n != 0) {
            this.out.write(v | 64);
            written++;
            while (true) {
                v = ((int) n) & 127;
                n >>>= 7;
                if (n == 0) {
                    break;
                }
                this.out.write(v | 128);
                written++;
            }
            this.out.write(v);
            written++;
            return;
        }
        this.out.write(v);
        written++;
    }
}
