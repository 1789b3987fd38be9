/*
 * Stores attribute values per module in table "a" and reads them back in several shapes. Each
 * write method takes a class-wide lock and runs in one transaction that commits only if every
 * statement succeeds. Any exception is swallowed, so a failed batch leaves the table unchanged and
 * the caller gets no signal. Read methods return empty results, null or 0 on failure instead of
 * throwing. In this class only saveCounts raises the read counter v_c, and insertAll leaves it
 * untouched for keys already stored.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cloud.library.data.model.ConfigRecord;

/**
 * The attribute values, table "a" (m_n, k, v, t, v_c); a key is kept once per module.
 */
public final class ConfigDao {
    public final SQLiteDatabase database;

    public ConfigDao(SQLiteDatabase database) {
        this.database = database;
    }

    /** Saves each value and its time; a key already stored keeps its read counter. */
    public void insertAll(List<? extends ConfigRecord> list) {
        // Locking on the class object rather than the instance serializes writes from every
        // ConfigDao, not just this one.
        synchronized (ConfigDao.class) {
            try {
                database.beginTransaction();
                for (ConfigRecord record : list) {
                    ContentValues values = new ContentValues();
                    values.put("v", record.value);
                    values.put("t", record.time);
                    String[] args = {record.moduleName, record.key};
                    // The update runs first and an insert follows only when no row matched, so an
                    // existing row keeps its v_c; a replace-style insert would lose it.
                    if (database.update("a", values, "m_n=? AND k=?", args) == 0) {
                        values.put("m_n", record.moduleName);
                        values.put("k", record.key);
                        // insertOrThrow turns a failed insert into an exception, which skips
                        // setTransactionSuccessful so the whole batch rolls back.
                        database.insertOrThrow("a", null, values);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                // endTransaction checks inTransaction first, so this is harmless even when
                // beginTransaction itself threw.
                endTransaction();
            }
        }
    }

    /** Deletes the listed keys, each from its own module only. */
    public void deleteAll(List<? extends ConfigRecord> list) {
        synchronized (ConfigDao.class) {
            try {
                database.beginTransaction();
                for (ConfigRecord record : list) {
                    database.delete("a", "m_n=? AND k=?", new String[]{record.moduleName, record.key});
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * Returns every row with its module, key, value and read counter; an error partway returns the
     * rows read so far.
     */
    public List<ConfigRecord.Entry> queryEntries() {
        List<ConfigRecord.Entry> list = new ArrayList<>();
        try (Cursor c = database.query("a", new String[]{"m_n", "k", "v", "v_c"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(new ConfigRecord.Entry(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        } catch (Exception unused) {
        }
        return list;
    }

    /** Key to value of the module's attributes saved at or after time. */
    public Map<String, String> getValuesSince(String moduleName, long time) {
        Map<String, String> map = new HashMap<>();
        // Example: with time 1000, rows saved at t 1000 or 1500 are returned and one saved at 999
        // is not; keys are unique within a module, so no map entry is overwritten.
        try (Cursor c = database.query("a", new String[]{"k", "v"}, "m_n=? AND t>=?",
                new String[]{moduleName, String.valueOf(time)}, null, null, null)) {
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getString(1));
            }
        } catch (Exception unused) {
        }
        return map;
    }

    /** The value last saved under key, in any module; null when none. */
    public String getValue(String key) {
        // Rows are sorted newest first and limited to one, so when several modules hold the key,
        // the most recently saved value wins.
        try (Cursor c = database.query("a", new String[]{"v"}, "k=?", new String[]{key}, null, null, "t DESC", "1")) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Counts stored values across all modules; returns 0 both for an empty table and for a failed
     * query.
     */
    public int count() {
        try (Cursor c = database.rawQuery("SELECT COUNT(*) FROM a", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception unused) {
            return 0;
        }
    }

    /** The modules that hold any of the keys. */
    public Set<String> collectModuleNames(Set<String> keys) {
        Set<String> names = new HashSet<>();
        for (String key : keys) {
            // The distinct flag returns each module once per key, and the set removes modules
            // found under several keys; a key whose query fails is skipped while the others still
            // count.
            try (Cursor c = database.query(true, "a", new String[]{"m_n"}, "k=?", new String[]{key}, null, null, null, null)) {
                while (c.moveToNext()) {
                    names.add(c.getString(0));
                }
            } catch (Exception unused) {
            }
        }
        return names;
    }

    /** Deletes the keys from every module. */
    public void deleteKeys(Set<String> keys) {
        synchronized (ConfigDao.class) {
            try {
                database.beginTransaction();
                for (String key : keys) {
                    database.delete("a", "k=?", new String[]{key});
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                endTransaction();
            }
        }
    }

    /** Adds each count to its key's read counter. */
    public void saveCounts(Map<String, Integer> counts) {
        synchronized (ConfigDao.class) {
            try {
                database.beginTransaction();
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    // Example: a count of 3 for key "k1" raises v_c from 5 to 8 in every module
                    // holding "k1"; keys with no row are left unchanged.
                    database.execSQL("UPDATE a SET v_c=v_c+? WHERE k=?", new Object[]{e.getValue(), e.getKey()});
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                endTransaction();
            }
        }
    }

    private void endTransaction() {
        if (database.inTransaction()) {
            database.endTransaction();
        }
    }
}
