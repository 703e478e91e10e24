/*
 * Checked exception that wraps an IOException with a position and its own copy of a byte array, so
 * later changes to the caller's array do not show through.
 */
package app.wire;

import java.io.IOException;

public final class PartialReadException  extends Exception{
    private byte[] data;
    private int position;

    public PartialReadException(IOException cause, int position, byte[] data) {
        super(cause);
        this.position = position;
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }
}
