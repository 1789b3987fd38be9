/*
 * Keeps one row per file name in table "f" with its version, URL, local path, status and read
 * counter. Writes go through save, which updates by name and inserts only when no row matched.
 * insertAll wraps those writes in a transaction, but insert does not. The three list queries share
 * one reader that filters on status, and updateCounts adds to the counter. Failures are swallowed
 * throughout, leaving empty or partial lists.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cloud.library.data.model.FileRecord;

/**
 * The cloud files, table "f" (f_n, f_v, u, l_p, st, v_c).
 */
public final class FileDao {
    public final SQLiteDatabase database;

    public FileDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void insertAll(List<FileRecord> list) {
        // The lock is on the class, so writes from all FileDao instances are serialized.
        synchronized (FileDao.class) {
            try {
                database.beginTransaction();
                for (FileRecord record : list) {
                    save(record);
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * A single write without a transaction: a failure is dropped silently, and the lock still
     * keeps it from interleaving with a batch.
     */
    public void insert(FileRecord record) {
        synchronized (FileDao.class) {
            try {
                save(record);
            } catch (Exception unused) {
            }
        }
    }

    /** Writes the file's row; a file already stored keeps its read counter. */
    private void save(FileRecord record) {
        ContentValues values = new ContentValues();
        values.put("f_v", record.version);
        values.put("u", record.url);
        values.put("l_p", record.path);
        values.put("st", record.status);
        // Updating first keeps the v_c of a stored file; only a new name is inserted, with f_n
        // added to the same values.
        if (database.update("f", values, "f_n=?", new String[]{record.fileName}) == 0) {
            values.put("f_n", record.fileName);
            database.insertOrThrow("f", null, values);
        }
    }

    public List<String> queryNames() {
        List<String> names = new ArrayList<>();
        try (Cursor c = database.query("f", new String[]{"f_n"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } catch (Exception unused) {
        }
        return names;
    }

    public List<FileRecord> queryAll() {
        // A null selection and null arguments read every row.
        return query(null, null);
    }

    public List<FileRecord> queryPending() {
        // The status constant is passed as a string argument to fill the st=? placeholder.
        return query("st=?", new String[]{String.valueOf(FileRecord.STATUS_PENDING)});
    }

    public List<FileRecord> queryFailed() {
        return query("st=?", new String[]{String.valueOf(FileRecord.STATUS_FAILED)});
    }

    private List<FileRecord> query(String selection, String[] args) {
        List<FileRecord> list = new ArrayList<>();
        try (Cursor c = database.query("f", new String[]{"f_n", "f_v", "u", "l_p", "st", "v_c"}, selection, args,
                null, null, null)) {
            while (c.moveToNext()) {
                // Column indexes follow the projection above: name, version, URL, path and status
                // go to the constructor, and v_c is set separately because the constructor takes
                // no counter.
                FileRecord record = new FileRecord(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4));
                record.count = c.getInt(5);
                list.add(record);
            }
        } catch (Exception unused) {
        }
        return list;
    }

    /** Adds each count to its file's read counter. */
    public void updateCounts(Map<String, Integer> counts) {
        synchronized (FileDao.class) {
            try {
                database.beginTransaction();
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    database.execSQL("UPDATE f SET v_c=v_c+? WHERE f_n=?", new Object[]{e.getValue(), e.getKey()});
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                endTransaction();
            }
        }
    }

    /** Ends the transaction DbManager began; nothing when none is open. */
    public void endTransaction() {
        if (database.inTransaction()) {
            database.endTransaction();
        }
    }
}
