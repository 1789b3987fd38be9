package app.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Attribute modules "m_t": name, version, publish time, last sync time.
 */
public final class ModuleTable implements TableSchema {
    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS m_t (m_n TEXT PRIMARY KEY, v INTEGER, p_t INTEGER, l_s_t INTEGER)";
    }

    /** No earlier layout of this table is known, so an older one is dropped and made anew. */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS m_t");
        db.execSQL(createSql());
    }
}
