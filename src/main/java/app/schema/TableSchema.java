package app.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of the store: DbHelper runs createSql() when the database is made and upgrade() when
 * its version rises.
 */
public interface TableSchema {
    String createSql();

    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
