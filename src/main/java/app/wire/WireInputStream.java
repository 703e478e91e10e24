/*
 * DataInputStream that adds two decoders. One reads modified UTF-8 strings through byte and char
 * buffers kept between calls. The other reads variable-length signed longs in the format
 * WireOutputStream.writeVarLong produces. Because the buffers are instance fields, calls on one
 * instance must not overlap.
 */
package app.wire;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

public final class WireInputStream  extends DataInputStream{
    private byte[] buffer;
    private char[] charBuffer;

    public WireInputStream(InputStream in) {
        super(in);
    }

    /**
     * Relies on available(), which only estimates how many bytes can be read without blocking.
     */
    public boolean hasAvailable() throws IOException {
        return super.available() > 0;
    }

    // Reads a length-prefixed modified UTF-8 string, reusing the internal buffers between calls.
    public final String readUtf8() throws IOException {
        // Unsigned 16-bit length, 0 to 65535 bytes.
        int utfSize = readUnsignedShort();
        byte[] buffer = this.buffer;
        // Sized to twice the need, so 100 bytes gives 200-element arrays and later strings up to
        // 200 bytes reuse them. The char array matches the byte array because each char takes at
        // least one byte.
        if (buffer == null || buffer.length < utfSize) {
            this.buffer = new byte[(utfSize * 2)];
            this.charBuffer = new char[(utfSize * 2)];
        }
        int index = 0;
        int count = 0;
        char[] chars = this.charBuffer;
        byte[] bytes = this.buffer;
        // Throws EOFException if the stream ends before utfSize bytes arrive.
        readFully(bytes, 0, utfSize);
        // Fast path for a leading run of ASCII bytes, which map one-to-one to chars.
        while (index < utfSize && (bytes[index] & 255) <= 127) {
            int nextCount = count + 1;
            chars[count] = (char) (bytes[index] & 255);
            index++;
            count = nextCount;
        }
        while (index < utfSize) {
            int b = bytes[index] & 255;
            // The high nibble of the lead byte selects the sequence length.
            switch (b >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    index++;
                    int asciiCount = count + 1;
                    chars[count] = (char) b;
                    count = asciiCount;
                    continue;
                // 110xxxxx 10yyyyyy: for example C3 A9 gives (3 << 6) | 0x29 = 0xE9. C0 80 decodes
                // to char 0, as modified UTF-8 encodes it.
                case 12:
                case 13:
                    if (index + 2 <= utfSize) {
                        index++;
                        byte y = bytes[index];
                        if ((y & 192) == 128) {
                            int twoByteCount = count + 1;
                            chars[count] = (char) (((b & 31) << 6) | (y & 63));
                            index++;
                            count = twoByteCount;
                            break;
                        } else {
                            throw new UTFDataFormatException("malformed input around byte " + (index + 1));
                        }
                    } else {
                        throw new UTFDataFormatException("malformed input: partial character at end");
                    }
                // 1110xxxx plus two continuation bytes: for example E2 82 AC gives 0x2000 | 0x80 |
                // 0x2C = 0x20AC.
                case 14:
                    if (index + 3 <= utfSize) {
                        byte x = bytes[index + 1];
                        index += 2;
                        byte z = bytes[index];
                        if ((x & 192) == 128 && (z & 192) == 128) {
                            chars[count] = (char) ((((b & 15) << 12) | ((x & 63) << 6)) | (z & 63));
                            index++;
                            count++;
                            break;
                        } else {
                            throw new UTFDataFormatException("malformed input around byte " + index);
                        }
                    } else {
                        throw new UTFDataFormatException("malformed input: partial character at end");
                    }
                case 15:
                    // Four-byte and longer sequences are skipped without producing a character.
                    int n = 4;
                    int c = b & 15;
                    int i = 8;
                    while ((c & i) != 0) {
                        n++;
                        i >>>= 1;
                    }
                    if (n <= 6) {
                        index += n;
                        if (index <= utfSize) {
                                break;
                        } else {
                            throw new UTFDataFormatException("malformed input: partial character at end. (case 15). skip=" + n);
                        }
                    } else {
                        throw new UTFDataFormatException("malformed input around byte " + index + " (case 15). skip=" + n);
                    }
                // Nibbles 8 to 11 are continuation bytes appearing where a lead byte belongs.
                default:
                    throw new UTFDataFormatException("malformed input around byte " + index);
            }
        }
        return new String(chars, 0, count);
    }

    // First byte: bit 7 is the sign, bit 6 marks more bytes, the low six bits start the magnitude.
    // Following bytes add seven bits each while their top bit is set.
    public long readVarLong() throws IOException {
        boolean negative;
        long value;
        // Reads the wrapped stream directly, one byte at a time.
        long read = (long) in.read();
        if (read != -1) {
            boolean isLong = true;
            if ((-128 & read) != 0) {
                negative = true;
            } else {
                negative = false;
            }
            long magnitude = read & 63;
            if ((64 & read) != 0) {
                int shift = 6;
                while (true) {
                    long next = (long) in.read();
                    if (next != -1) {
                        magnitude |= (127 & next) << shift;
                        // The loop ends at the first byte with a clear top bit, or once shift
                        // passes 64, so at most ten bytes follow the first.
                        if ((128 & next) == 0 || shift > 64) {
                            isLong = false;
                        }
                        shift += 7;
                        if (!isLong) {
                            break;
                        }
                    } else {
                        throw new EOFException();
                    }
                }
            }
            // For example, C1 02 gives magnitude 1 | (2 << 6) = 129 with the sign bit set, so the
            // result is -129.
            if (negative) {
                value = -magnitude;
            } else {
                value = magnitude;
            }
            return value;
        }
        throw new EOFException();
    }
}
