package app.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Experiments "c_e": name, version, hash, tags (a JSON array), expiry time, flags, required.
 */
public final class CacheTable implements TableSchema {
    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS c_e (n TEXT NOT NULL, v TEXT NOT NULL, h TEXT NOT NULL, tg TEXT, e_t INTEGER, fl INTEGER, rq INTEGER DEFAULT 0, PRIMARY KEY (n, v, h))";
    }

    /** No earlier layout of this table is known, so an older one is dropped and made anew. */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS c_e");
        db.execSQL(createSql());
    }
}
