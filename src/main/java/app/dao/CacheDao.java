package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.catalog.CacheEntry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * The experiments, table "c_e" (n, v, h, tg, e_t, fl, rq); tags are kept as a JSON array.
 */
public final class CacheDao {
    public final SQLiteDatabase database;

    public CacheDao(SQLiteDatabase database) {
        this.database = database;
    }

    /** Saves the entries with required set to the given value; true when all were written. */
    public boolean saveAll(List<CacheEntry> list, boolean required) {
        return write(list, required, false);
    }

    /** Makes the table hold just these entries; true when it was written. */
    public boolean saveAll(List<CacheEntry> list) {
        return write(list, null, true);
    }

    /** Writes the entries in one transaction, with the given required value or, when null, their own. */
    private boolean write(List<CacheEntry> list, Boolean required, boolean replace) {
        synchronized (CacheDao.class) {
            try {
                database.beginTransaction();
                if (replace) {
                    database.delete("c_e", null, null);
                }
                for (CacheEntry entry : list) {
                    save(entry, required == null ? entry.required : required);
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                endTransaction();
            }
        }
    }

    private void save(CacheEntry entry, boolean required) {
        ContentValues values = new ContentValues();
        values.put("n", entry.name);
        values.put("v", entry.version);
        values.put("h", entry.hash);
        values.put("tg", new JSONArray(entry.tags).toString());
        values.put("e_t", entry.expiresAt);
        values.put("fl", entry.flags);
        values.put("rq", required ? 1 : 0);
        database.insertWithOnConflict("c_e", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The saved entries; each counts as saved (preload). */
    public Set<CacheEntry> queryAll() {
        Set<CacheEntry> set = new HashSet<>();
        try (Cursor c = database.query("c_e", new String[]{"n", "v", "h", "tg", "e_t", "fl", "rq"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                JSONArray array = new JSONArray(c.getString(3));
                Set<String> tags = new HashSet<>();
                for (int i = 0; i < array.length(); i++) {
                    tags.add(array.getString(i));
                }
                CacheEntry entry = new CacheEntry(c.getString(0), c.getString(1), c.getString(2), tags, c.getLong(4), c.getInt(5));
                entry.required = c.getInt(6) != 0;
                entry.preload = true;
                set.add(entry);
            }
        } catch (Exception unused) {
        }
        return set;
    }

    private void endTransaction() {
        if (database.inTransaction()) {
            database.endTransaction();
        }
    }
}
