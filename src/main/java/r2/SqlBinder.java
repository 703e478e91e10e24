/*
 * Receives typed values by parameter position; BoundQuery.bindAll calls it with 1-based positions.
 */
package r2;

import java.io.Closeable;

public interface SqlBinder extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);

    void bindDouble(int index, double value);
}
