package r2;

/**
 * SQL text with the arguments it binds; BoundQuery is the plain one.
 */
public interface Query {
    String getSql();

    void bind(SqlBinder binder);
}
