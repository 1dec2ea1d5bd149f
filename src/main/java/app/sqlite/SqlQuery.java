package app.sqlite;

/**
 * A query that SqliteDatabase runs.
 */
public interface SqlQuery {
}
