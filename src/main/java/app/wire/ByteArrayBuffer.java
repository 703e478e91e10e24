/*
 * Growable in-memory byte sink used as an OutputStream. getBuffer hands back the backing array
 * itself, which is usually longer than the written data, so callers must pair it with size.
 */
package app.wire;

import java.io.OutputStream;

public final class ByteArrayBuffer  extends OutputStream{
    private byte[] buffer;
    private int count;

    public ByteArrayBuffer() {
        this(32);
    }

    public ByteArrayBuffer(int capacity) {
        this.buffer = new byte[capacity];
    }

    /**
     * Copies the overlapping prefix into a fresh array.
     */
    private static byte[] grow(byte[] source, int newSize) {
        byte[] result = new byte[newSize];
        System.arraycopy(source, 0, result, 0, Math.min(source.length, newSize));
        return result;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public int size() {
        return this.count;
    }

    @Override
    public void close() {
    }

    @Override
    public void write(int data) {
        int newcount = this.count + 1;
        byte[] current = this.buffer;
        // Capacity at least doubles, for example from 32 to 64 on the thirty-third byte, so
        // repeated single writes cost amortized constant time.
        if (newcount > current.length) {
            this.buffer = grow(current, Math.max(current.length << 1, newcount));
        }
        this.buffer[this.count] = (byte) data;
        this.count = newcount;
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        // end below zero catches int overflow of offset plus length; any failed check throws
        // IndexOutOfBoundsException with nothing written.
        if (offset >= 0 && offset <= data.length && length >= 0) {
            int end = offset + length;
            if (end <= data.length && end >= 0) {
                // A zero-length write changes nothing and does not allocate.
                if (length != 0) {
                    int newcount = this.count + length;
                    byte[] current = this.buffer;
                    if (newcount > current.length) {
                        this.buffer = grow(current, Math.max(current.length << 1, newcount));
                    }
                    System.arraycopy(data, offset, this.buffer, this.count, length);
                    this.count = newcount;
                    return;
                }
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }
}
