/*
 * Declares a closeable SQLite database handle: Cursor queries from SqlQuery objects or raw SQL,
 * optionally cancellable, plain and argument-bound SQL execution, explicit transaction control,
 * and compiling SQL into WritableStatement objects.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {
    Cursor queryWithSignal(SqlQuery sqlQuery, CancellationSignal cancellationSignal);

    void execSQL(String sql);

    void execSQLWithArgs(String sql, Object[] bindArgs);

    Cursor query(SqlQuery sqlQuery);

    boolean inTransaction();

    Cursor rawQuery(String sql);

    String getPath();

    List getAttachedDbs();

    boolean isOpen();

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    WritableStatement compileStatement(String sql);
}
