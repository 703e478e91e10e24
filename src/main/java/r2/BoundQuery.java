/*
 * Pairs SQL text with optional arguments and binds each argument by its Java type; bind simply
 * delegates to the static bindAll.
 */
package r2;

public final class BoundQuery implements Query {
    private final String sql;

    /**
     * Null means nothing is bound; the array is kept as given, not copied.
     */
    private final Object[] args;

    public BoundQuery(String aSql) {
        this(aSql, null);
    }

    public BoundQuery(String aSql, Object[] args) {
        this.sql = aSql;
        this.args = args;
    }

    /**
     * Picks one binder call by testing types in a fixed order: null, byte[], Float and Double
     * widened to double, Long, Integer, Short and Byte widened to long, String, and Boolean stored
     * as 1 or 0; anything else throws IllegalArgumentException.
     */
    private static void bindArgument(SqlBinder binder, int position, Object value) {
        if (value == null) {
            binder.bindNull(position);
        } else if (value instanceof byte[]) {
            binder.bindBlob(position, (byte[]) value);
        } else if (value instanceof Float) {
            binder.bindDouble(position, ((Float) value).floatValue());
        } else if (value instanceof Double) {
            binder.bindDouble(position, ((Double) value).doubleValue());
        } else if (value instanceof Long) {
            binder.bindLong(position, ((Long) value).longValue());
        } else if (value instanceof Integer) {
            binder.bindLong(position, ((Integer) value).intValue());
        } else if (value instanceof Short) {
            binder.bindLong(position, ((Short) value).shortValue());
        } else if (value instanceof Byte) {
            binder.bindLong(position, ((Byte) value).byteValue());
        } else if (value instanceof String) {
            binder.bindString(position, (String) value);
        } else if (value instanceof Boolean) {
            binder.bindLong(position, ((Boolean) value).booleanValue() ? 1L : 0L);
        } else {
            throw new IllegalArgumentException("Cannot bind " + value + " at index " + position + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public void bind(SqlBinder binder) {
        bindAll(binder, this.args);
    }

    /**
     * Binds in array order starting at position 1, e.g. {null, 5, "x"} becomes bindNull(1),
     * bindLong(2, 5), bindString(3, "x"); a null array binds nothing, and an unsupported element
     * throws after the earlier positions are already bound.
     */
    public static void bindAll(SqlBinder binder, Object[] args) {
        if (args != null) {
            // bind positions are 1-based
            int i = 0;
            for (Object obj : args) {
                i++;
                bindArgument(binder, i, obj);
            }
        }
    }
}
