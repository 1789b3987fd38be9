/*
 * Gives the rest of the app static access to one database named cdb, wrapping each read or write
 * in a fresh DAO over the helper's database. initialize must run first. Until it sets helper, and
 * whenever the database cannot be opened, reads fall back to an empty list, map or set, to null or
 * to 0, and writes do nothing or return false. Several writes lock on a DAO class object first, so
 * they serialize with any other code that locks on the same class. Config inserts and deletes also
 * notify ConfigSync.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.catalog.CacheEntry;
import app.collections.Sets;
import app.core.AppContext;
import app.dao.CacheDao;
import app.dao.ConfigDao;
import app.dao.FileDao;
import app.dao.ModuleDao;
import app.dao.PackageDao;
import app.schema.CacheTable;
import app.schema.ConfigTable;
import app.schema.FileTable;
import app.schema.ModuleTable;
import app.schema.PackageTable;
import app.schema.TableSchema;
import app.sync.ConfigSync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cloud.library.data.model.ConfigRecord;
import org.cloud.library.data.model.FileRecord;
import org.cloud.library.data.model.ModuleRecord;
import org.cloud.library.data.model.PackageRecord;

public final class DbManager {
    public static final DbManager INSTANCE = new DbManager();
    /**
     * Null until initialize runs; every method treats null the same as a database that failed to
     * open.
     */
    private static DbHelper helper;
    /**
     * The order of this list is the order in which tables are created in onCreate and upgraded in
     * onUpgrade.
     */
    private static final ArrayList<TableSchema> migrations = new ArrayList<>();

    private DbManager() {
    }

    /**
     * Registers the file, config, package, cache and module tables in that order. No database is
     * opened here, because SQLiteOpenHelper opens lazily on the first getReadableDb or
     * getWritableDb call.
     */
    public static void initialize() {
        migrations.add(new FileTable());
        migrations.add(new ConfigTable());
        migrations.add(new PackageTable());
        migrations.add(new CacheTable());
        migrations.add(new ModuleTable());
        helper = new DbHelper(migrations, "cdb");
    }

    /**
     * Returns an empty list rather than null when the database is unavailable, so callers can
     * iterate the result directly.
     */
    public static List<ModuleRecord> getEntries() {
        SQLiteDatabase readableDb;
        // helper is read once into a local, so the null check and the use below see the same
        // object.
        DbHelper dbHelper = helper;
        if (!(dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null)) {
            return new ModuleDao(readableDb).queryAll();
        }
        return new ArrayList();
    }

    public static void saveEntries(List<? extends ModuleRecord> list) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new ModuleDao(writableDb).insertAll(list);
        }
    }

    public static void updateEntries(List<ModuleRecord> list) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new ModuleDao(writableDb).updateAll(list);
        }
    }

    /**
     * Removes at most one module per call: the name ModuleDao picks. Its rows in config table a go
     * first, then its own row in m_t, both matched on column m_n. A null name deletes nothing.
     */
    public static void clearMarker() {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            ModuleDao moduleDao = new ModuleDao(writableDb);
            String name = moduleDao.nextNameToDelete();
            if (name != null) {
                new ConfigDao(writableDb).database.delete("a", "m_n=?", new String[]{name});
                moduleDao.database.delete("m_t", "m_n=?", new String[]{name});
            }
        }
    }

    /**
     * The null where clause sets l_s_t to 0 on every row of m_t. A failure is swallowed, leaving
     * the rows as they were.
     */
    public static void resetLastTime() {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            ModuleDao moduleDao = new ModuleDao(writableDb);
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("l_s_t", 0);
                moduleDao.database.update("m_t", contentValues, null, null);
            } catch (Exception unused) {
            }
        }
    }

    public static List<PackageRecord> getItems() {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (!(dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null)) {
            return new PackageDao(readableDb).queryAll();
        }
        return new ArrayList();
    }

    public static void saveLogs(List<PackageRecord> list) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new PackageDao(writableDb).insertAll(list);
        }
    }

    /**
     * Deletes rows of table aa whose p column equals path, while holding the PackageDao class
     * lock.
     */
    public static void deleteByPath(String path) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            PackageDao packageDao = new PackageDao(writableDb);
            synchronized (PackageDao.class) {
                packageDao.database.delete("aa", "p=?", new String[]{path});
            }
        }
    }

    /**
     * Returns an empty map when the database is unavailable.
     */
    public static Map<String, String> getValuesSince(String moduleName, long time) {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (readableDb = dbHelper.getReadableDb()) != null) {
            return new ConfigDao(readableDb).getValuesSince(moduleName, time);
        }
        return new HashMap();
    }

    /**
     * Module names are collected before the keys are deleted, because afterwards the rows that
     * link keys to modules are gone. The modules are then updated with those names.
     */
    public static void removeKeys(Set<String> set) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            ConfigDao configDao = new ConfigDao(writableDb);
            Set<String> moduleNames = configDao.collectModuleNames(set);
            configDao.deleteKeys(set);
            new ModuleDao(writableDb).updateModules(moduleNames);
        }
    }

    /**
     * Zeroes v_c on every row of tables f and a. Each update has its own try block and lock, so a
     * failure in the first does not skip the second.
     */
    public static void resetCounters() {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            FileDao fileDao = new FileDao(writableDb);
            try {
                synchronized (FileDao.class) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("v_c", 0);
                    fileDao.database.update("f", contentValues, null, null);
                }
            } catch (Exception unused) {
            }
            ConfigDao configDao = new ConfigDao(writableDb);
            try {
                synchronized (ConfigDao.class) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("v_c", 0);
                    configDao.database.update("a", contentValues, null, null);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Uses the writable database even for this read. The fallback 0 cannot be told apart from an
     * empty table.
     */
    public static int getCount() {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            return new ConfigDao(writableDb).count();
        }
        return 0;
    }

    /**
     * ConfigSync is told about the same list only after the insert. When the database is
     * unavailable, nothing is inserted and nothing is notified.
     */
    public static void saveAndNotify(List<? extends ConfigRecord> list) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new ConfigDao(writableDb).insertAll(list);
            ConfigSync.onConfigsChanged(AppContext.getContext(), list);
        }
    }

    /**
     * Unlike the list readers above, this returns null rather than an empty list when the database
     * is unavailable.
     */
    public static List<ConfigRecord.Entry> getBatch() {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (readableDb = dbHelper.getReadableDb()) != null) {
            return new ConfigDao(readableDb).queryEntries();
        }
        return null;
    }

    /**
     * Same order as saveAndNotify: delete first, then notify ConfigSync with the removed records.
     */
    public static void deleteAndNotify(List<? extends ConfigRecord> list) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new ConfigDao(writableDb).deleteAll(list);
            ConfigSync.onConfigsChanged(AppContext.getContext(), list);
        }
    }

    /**
     * All deletes run in one transaction. setTransactionSuccessful is reached only after the loop
     * finishes, so any exception makes endTransaction roll back every delete in the batch.
     */
    public static void deleteItems(Collection<FileRecord> collection) {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (!(dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null)) {
            FileDao fileDao = new FileDao(readableDb);
            synchronized (FileDao.class) {
                try {
                    fileDao.database.beginTransaction();
                    for (FileRecord record : collection) {
                        fileDao.database.delete("f", "f_n=?", new String[]{record.fileName});
                    }
                    fileDao.database.setTransactionSuccessful();
                } catch (Exception unused) {
                } finally {
                    fileDao.endTransaction();
                }
            }
        }
    }

    /**
     * Returns an empty list when the database is unavailable.
     */
    public static List<String> getNames() {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (!(dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null)) {
            return new FileDao(readableDb).queryNames();
        }
        return new ArrayList();
    }

    /** Every stored file, empty when the database is unavailable. */
    public static List<FileRecord> getFiles() {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (!(dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null)) {
            return new FileDao(readableDb).queryAll();
        }
        return new ArrayList();
    }

    public static void saveRecords(List<FileRecord> list) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new FileDao(writableDb).insertAll(list);
        }
    }

    /**
     * Returns null, not an empty list, when the database is unavailable; callers must check.
     */
    public static List<FileRecord> getPending() {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null) {
            return null;
        }
        return new FileDao(readableDb).queryPending();
    }

    /**
     * Same null fallback as getPending.
     */
    public static List<FileRecord> getFailed() {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null) {
            return null;
        }
        return new FileDao(readableDb).queryFailed();
    }

    public static void updateCounts(Map<String, Integer> map) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new FileDao(writableDb).updateCounts(map);
        }
    }

    public static void updateStatus(ArrayList<FileRecord> arrayList) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            FileDao fileDao = new FileDao(writableDb);
            try {
                synchronized (FileDao.class) {
                    ContentValues contentValues = new ContentValues();
                    // Marks the listed files failed; errors are swallowed.
                    contentValues.put("st", FileRecord.STATUS_FAILED);
                    // Builds one placeholder per record, for example three records give f_n in
                    // (?,?,?). The names below are bound in the same iteration order.
                    StringBuilder sb = new StringBuilder("f_n in (");
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        if (i > 0) {
                            sb.append(",");
                        }
                        sb.append("?");
                    }
                    sb.append(")");
                    ArrayList<String> names = new ArrayList<>();
                    for (FileRecord record : arrayList) {
                        names.add(record.fileName);
                    }
                    fileDao.database.update("f", contentValues, sb.toString(), names.toArray(new String[0]));
                }
            } catch (Exception unused) {
            }
        }
    }

    public static void saveCounts(Map<String, Integer> map) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new ConfigDao(writableDb).saveCounts(map);
        }
    }

    public static void saveItem(FileRecord record) {
        SQLiteDatabase writableDb;
        DbHelper dbHelper = helper;
        if (dbHelper != null && (writableDb = dbHelper.getWritableDb()) != null) {
            new FileDao(writableDb).insert(record);
        }
    }

    /**
     * An empty list returns false before the database is touched. The required flag is passed
     * through to CacheDao.saveAll.
     */
    public static boolean saveBatch(List<CacheEntry> list, boolean required) {
        SQLiteDatabase writableDb;
        if (list.isEmpty()) {
            return false;
        }
        DbHelper dbHelper = helper;
        if (dbHelper == null || (writableDb = dbHelper.getWritableDb()) == null) {
            return false;
        }
        return new CacheDao(writableDb).saveAll(list, required);
    }

    /**
     * The fallback is Sets.emptySet instead of a new mutable set.
     */
    public static Set<CacheEntry> getSessionSet() {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (!(dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null)) {
            return new CacheDao(readableDb).queryAll();
        }
        return Sets.emptySet();
    }

    /**
     * Same empty and unavailable checks as saveBatch, but calls the one-argument saveAll.
     */
    public static boolean saveSet(List<CacheEntry> list) {
        SQLiteDatabase writableDb;
        if (list.isEmpty()) {
            return false;
        }
        DbHelper dbHelper = helper;
        if (dbHelper == null || (writableDb = dbHelper.getWritableDb()) == null) {
            return false;
        }
        return new CacheDao(writableDb).saveAll(list);
    }

    /**
     * Null means either the database is unavailable or whatever ConfigDao.getValue returns for a
     * missing key.
     */
    public static String getConfig(String key) {
        SQLiteDatabase readableDb;
        DbHelper dbHelper = helper;
        if (dbHelper == null || (readableDb = dbHelper.getReadableDb()) == null) {
            return null;
        }
        return new ConfigDao(readableDb).getValue(key);
    }
}
