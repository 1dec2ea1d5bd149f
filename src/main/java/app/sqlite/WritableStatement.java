/*
 * Adds insert and update-or-delete execution to a bindable statement.
 */
package app.sqlite;

public interface WritableStatement extends SqliteStatement {
    long executeInsert();

    int executeUpdateDelete();
}
