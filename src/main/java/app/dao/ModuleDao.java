package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.cloud.library.data.model.ModuleRecord;

/**
 * The attribute modules, table "m_t" (m_n, v, p_t, l_s_t).
 */
public final class ModuleDao {
    public final SQLiteDatabase database;

    public ModuleDao(SQLiteDatabase database) {
        this.database = database;
    }

    public List<ModuleRecord> queryAll() {
        List<ModuleRecord> list = new ArrayList<>();
        try (Cursor c = database.query("m_t", new String[]{"m_n", "v", "p_t", "l_s_t"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ModuleRecord record = new ModuleRecord(c.getString(0), c.getInt(1), c.getLong(2));
                record.lastSyncTime = c.getLong(3);
                list.add(record);
            }
        } catch (Exception unused) {
        }
        return list;
    }

    /** Saves each module, replacing the row of the same name. */
    public void insertAll(List<? extends ModuleRecord> list) {
        synchronized (ModuleDao.class) {
            try {
                database.beginTransaction();
                for (ModuleRecord record : list) {
                    ContentValues values = values(record);
                    values.put("m_n", record.name);
                    database.insertWithOnConflict("m_t", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                endTransaction();
            }
        }
    }

    /** Writes version, publish time and last sync time to the modules already stored. */
    public void updateAll(List<? extends ModuleRecord> list) {
        synchronized (ModuleDao.class) {
            try {
                database.beginTransaction();
                for (ModuleRecord record : list) {
                    database.update("m_t", values(record), "m_n=?", new String[]{record.name});
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                endTransaction();
            }
        }
    }

    /** A module that resetLastTime marked (l_s_t 0) and no sync has saved since, else null. */
    public String nextNameToDelete() {
        try (Cursor c = database.query("m_t", new String[]{"m_n"}, "l_s_t=?", new String[]{"0"}, null, null, null, "1")) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Sets the version of the named modules to 0, so the next sync no longer has them as current
     * and gets their attributes again.
     */
    public void updateModules(Set<String> names) {
        synchronized (ModuleDao.class) {
            try {
                ContentValues values = new ContentValues();
                values.put("v", 0);
                for (String name : names) {
                    database.update("m_t", values, "m_n=?", new String[]{name});
                }
            } catch (Exception unused) {
            }
        }
    }

    private static ContentValues values(ModuleRecord record) {
        ContentValues values = new ContentValues();
        values.put("v", record.version);
        values.put("p_t", record.publishTime);
        values.put("l_s_t", record.lastSyncTime);
        return values;
    }

    private void endTransaction() {
        if (database.inTransaction()) {
            database.endTransaction();
        }
    }
}
