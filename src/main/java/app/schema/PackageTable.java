package app.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Saved log packages "aa": path, content, save time.
 */
public final class PackageTable implements TableSchema {
    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS aa (p TEXT PRIMARY KEY, c TEXT, t INTEGER)";
    }

    /** No earlier layout of this table is known, so an older one is dropped and made anew. */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS aa");
        db.execSQL(createSql());
    }
}
