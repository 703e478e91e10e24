/*
 * Value object for one keyed state read, update or delete. The type tag, key and data array are
 * fixed at creation, and the array is kept as given rather than copied.
 */
package app.state;

public final class StateEntry {
    public static final int TYPE_READ = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;
    private static final byte[] EMPTY_DATA = new byte[0];

    private final int type;
    private final String key;
    private final byte[] data;

    private StateEntry(int type, String key, byte[] data) {
        this.type = type;
        this.key = key;
        this.data = data;
    }

    /**
     * Deletions share one empty array instead of carrying null data.
     */
    public static StateEntry deleted(String key) {
        return new StateEntry(TYPE_DELETE, key, EMPTY_DATA);
    }

    /**
     * Package-private, so only code in app.state, such as SecureStateStore, can create read
     * entries.
     */
    static StateEntry fromStore(String key, byte[] data) {
        return new StateEntry(TYPE_READ, key, data);
    }

    public static StateEntry forUpdate(String key, byte[] data) {
        return new StateEntry(TYPE_UPDATE, key, data);
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public String getKey() {
        return key;
    }
}
