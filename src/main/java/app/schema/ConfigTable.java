package app.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Attribute values "a": module, key, value, save time, read counter.
 */
public final class ConfigTable implements TableSchema {
    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS a (m_n TEXT NOT NULL, k TEXT NOT NULL, v TEXT, t INTEGER, v_c INTEGER DEFAULT 0, PRIMARY KEY (m_n, k))";
    }

    /** No earlier layout of this table is known, so an older one is dropped and made anew. */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS a");
        db.execSQL(createSql());
    }
}
