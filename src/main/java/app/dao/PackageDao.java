/*
 * Stores log packages in table "aa", one per path, each with its content and a time. queryAll
 * sorts by t ascending, so the oldest comes first. insertAll saves a batch in one transaction
 * under a class-wide lock. A failed read returns the rows read so far, and a failed write rolls
 * back the whole batch.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.cloud.library.data.model.PackageRecord;

/**
 * The saved log packages, table "aa" (p, c, t), oldest first.
 */
public final class PackageDao {
    public final SQLiteDatabase database;

    public PackageDao(SQLiteDatabase database) {
        this.database = database;
    }

    public List<PackageRecord> queryAll() {
        List<PackageRecord> list = new ArrayList<>();
        try (Cursor c = database.query("aa", new String[]{"p", "c", "t"}, null, null, null, null, "t")) {
            while (c.moveToNext()) {
                list.add(new PackageRecord(c.getString(0), c.getString(1), c.getLong(2)));
            }
        } catch (Exception unused) {
        }
        return list;
    }

    /** Saves each package, replacing the one of the same path. */
    public void insertAll(List<PackageRecord> list) {
        synchronized (PackageDao.class) {
            try {
                database.beginTransaction();
                for (PackageRecord record : list) {
                    ContentValues values = new ContentValues();
                    values.put("p", record.path);
                    values.put("c", record.content);
                    values.put("t", record.time);
                    // CONFLICT_REPLACE removes the conflicting row and inserts the new one, so the
                    // new time decides where the package sorts.
                    database.insertWithOnConflict("aa", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                database.setTransactionSuccessful();
            } catch (Exception unused) {
            } finally {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }
}
