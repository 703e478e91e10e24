/*
 * Abstracts a database connection: transactions, raw and bound queries returning Android Cursors,
 * one-off execution, and compiling reusable Statements, with closing through Closeable.
 */
package r2;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface Database extends Closeable {
    void beginTransaction();

    void endTransaction();

    String getPath();

    boolean isWriteAheadEnabled();

    void execSql(String sql, Object[] bindArgs);

    Cursor query(Query query);

    Cursor queryWithSignal(Query query, CancellationSignal cancellationSignal);

    Cursor rawQuery(String sql);

    void execute(String sql);

    void setTransactionSuccessful();

    boolean isOpen();

    List getAttachedDatabases();

    Statement compileStatement(String sql);
}
