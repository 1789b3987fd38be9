package app.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Cloud files "f": name, version, URL, local path, status, read counter.
 */
public final class FileTable implements TableSchema {
    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS f (f_n TEXT PRIMARY KEY, f_v INTEGER, u TEXT, l_p TEXT, st INTEGER DEFAULT 0, v_c INTEGER DEFAULT 0)";
    }

    /** No earlier layout of this table is known, so an older one is dropped and made anew. */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS f");
        db.execSQL(createSql());
    }
}
