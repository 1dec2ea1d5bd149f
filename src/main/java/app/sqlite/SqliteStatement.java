/*
 * A closeable prepared statement that binds parameters by index, with one method for each SQLite
 * value type.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqliteStatement extends Closeable {
    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindNull(int index);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
