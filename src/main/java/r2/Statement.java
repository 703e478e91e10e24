/*
 * A binder whose bound values then run as an insert or an update/delete.
 */
package r2;

public interface Statement extends SqlBinder {
    long executeInsert();

    int executeUpdateDelete();
}
