/*
 * Checks DbManager against a real SQLite database under Robolectric. It covers a round trip for
 * each record kind, values after a reopen, deletes and key removal that touch only their rows,
 * module markers that drop stale modules, file status updates and time filtering. It also covers
 * empty answers before initialize, and a failed table creation that is rolled back and redone at
 * the next open.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.catalog.CacheEntry;
import app.core.AppContext;
import app.schema.TableSchema;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cloud.library.data.model.ConfigRecord;
import org.cloud.library.data.model.FileRecord;
import org.cloud.library.data.model.ModuleRecord;
import org.cloud.library.data.model.PackageRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * Opens the store for each test; answersEmptyBeforeInitialize undoes this by clearing the
     * helper field.
     */
    @Before
    public void open() {
        AppContext.init(RuntimeEnvironment.getApplication());
        DbManager.initialize();
    }

    @Test
    public void storesAndReadsBackEveryRecordKind() {
        DbManager.saveEntries(List.of(new ModuleRecord("m1", 3, 100L)));
        ModuleRecord module = DbManager.getEntries().get(0);
        assertEquals("m1", module.name);
        assertEquals(3, module.version);
        assertEquals(100L, module.publishTime);

        DbManager.saveAndNotify(List.of(new ConfigRecord("m1", "k1", "v1", 10L)));
        // saveCounts adds to the stored counter, so 2 then 3 give 5 in the batch, and
        // resetCounters sets it back to 0.
        DbManager.saveCounts(Map.of("k1", 2));
        DbManager.saveCounts(Map.of("k1", 3));
        assertEquals("v1", DbManager.getConfig("k1"));
        // A single value row is stored, so the count is 1.
        assertEquals(1, DbManager.getCount());
        ConfigRecord.Entry entry = DbManager.getBatch().get(0);
        assertEquals("m1/k1=v1 5", entry.moduleName + "/" + entry.key + "=" + entry.value + " " + entry.count);
        DbManager.resetCounters();
        assertEquals(0, DbManager.getBatch().get(0).count);

        // A file listed with no path and pending status shows in getNames and getPending.
        DbManager.saveRecords(List.of(new FileRecord("a.txt", 1, "http://127.0.0.1/a", null, FileRecord.STATUS_PENDING)));
        assertEquals(List.of("a.txt"), DbManager.getNames());
        assertEquals("http://127.0.0.1/a", DbManager.getPending().get(0).url);
        // Saving the same name again as done, with a path, replaces the row and takes it out of
        // pending.
        DbManager.saveItem(new FileRecord("a.txt", 1, "http://127.0.0.1/a", "/files/a.txt", FileRecord.STATUS_DONE));
        assertTrue(DbManager.getPending().isEmpty());
        FileRecord file = DbManager.getFiles().get(0);
        assertEquals("a.txt 1 /files/a.txt", file.fileName + " " + file.status + " " + file.path);

        DbManager.saveLogs(List.of(new PackageRecord("p1", "log", 5L)));
        PackageRecord log = DbManager.getItems().get(0);
        assertEquals("p1 log 5", log.path + " " + log.content + " " + log.time);

        CacheEntry experiment = new CacheEntry("e", "1", "h", new HashSet<>(List.of("k1")), 999L, 1);
        // saveBatch with true stores the entry as required; the set read back keeps its tags,
        // expiry and flags.
        assertTrue(DbManager.saveSet(List.of(experiment)));
        assertTrue(DbManager.saveBatch(List.of(experiment), true));
        CacheEntry saved = DbManager.getSessionSet().iterator().next();
        assertEquals(experiment, saved);
        assertEquals(Set.of("k1"), saved.tags);
        assertEquals(999L, saved.expiresAt);
        assertEquals(1, saved.flags);
        assertTrue(saved.required);
    }

    @Test
    public void savedValuesReadBackAfterReopen() {
        DbManager.saveEntries(List.of(new ModuleRecord("m1", 7, 0L)));
        // A second save under the same module and key replaces the value, so after reopening only
        // v2 is left and the count stays 1.
        DbManager.saveAndNotify(List.of(new ConfigRecord("m1", "k1", "v1", 10L)));
        DbManager.saveAndNotify(List.of(new ConfigRecord("m1", "k1", "v2", 20L)));
        DbManager.saveSet(List.of(new CacheEntry("e", "1", "h", new HashSet<>(), 0L, 0)));

        DbManager.initialize();

        assertEquals(7, DbManager.getEntries().get(0).version);
        assertEquals("v2", DbManager.getConfig("k1"));
        assertEquals(1, DbManager.getCount());
        assertEquals(1, DbManager.getSessionSet().size());
    }

    @Test
    public void deletesAndKeyRemovalTouchOnlyTheirRows() {
        DbManager.saveEntries(List.of(new ModuleRecord("m1", 5, 0L), new ModuleRecord("m2", 6, 0L)));
        DbManager.saveAndNotify(List.of(new ConfigRecord("m1", "k1", "a", 1L), new ConfigRecord("m1", "k2", "b", 1L),
                new ConfigRecord("m2", "k1", "c", 1L), new ConfigRecord("m2", "k3", "d", 1L)));

        // Deleting by module and key ignores the record's value and time: only m1's k1 goes, while
        // m2's k1 stays.
        DbManager.deleteAndNotify(List.of(new ConfigRecord("m1", "k1", null, 0L)));
        assertEquals(Map.of("k2", "b"), DbManager.getValuesSince("m1", 0L));
        assertEquals(Map.of("k1", "c", "k3", "d"), DbManager.getValuesSince("m2", 0L));

        // removing a key drops it from every module and makes only its modules sync again
        DbManager.removeKeys(Set.of("k3"));
        assertEquals(Map.of("k1", "c"), DbManager.getValuesSince("m2", 0L));
        // m2 held k3, so its version drops to 0, while m1 keeps 5.
        assertEquals(Map.of("m1", 5, "m2", 0), versions());

        // resetLastTime marks every module; a later save unmarks m1; clearMarker drops m2 and its values
        DbManager.resetLastTime();
        DbManager.saveEntries(List.of(new ModuleRecord("m1", 5, 0L)));
        // Calling clearMarker a second time changes nothing: m1 with version 5 is left, and of the
        // four values only m1's k2 remains.
        DbManager.clearMarker();
        DbManager.clearMarker();
        assertEquals(Map.of("m1", 5), versions());
        assertEquals(1, DbManager.getCount());

        DbManager.saveRecords(List.of(file("a"), file("b")));
        // Files are deleted by name, so the record's other fields do not matter.
        DbManager.deleteItems(List.of(file("a")));
        assertEquals(List.of("b"), DbManager.getNames());

        DbManager.saveLogs(List.of(new PackageRecord("p1", "x", 1L), new PackageRecord("p2", "y", 2L)));
        // Logs are deleted by path, leaving p2 as the only package.
        DbManager.deleteByPath("p1");
        assertEquals("p2", DbManager.getItems().get(0).path);
        assertEquals(1, DbManager.getItems().size());
    }

    @Test
    public void updateStatusMarksJustTheListedFiles() {
        DbManager.saveRecords(List.of(file("a"), file("b"), file("c")));
        // The listed files go to the failed status (64), and the unlisted one stays pending.
        DbManager.updateStatus(new ArrayList<>(List.of(file("a"), file("c"))));
        assertEquals(Set.of("a", "c"), names(DbManager.getFailed()));
        assertEquals(Set.of("b"), names(DbManager.getPending()));
    }

    @Test
    public void getValuesSinceFiltersByTime() {
        DbManager.saveAndNotify(List.of(new ConfigRecord("m1", "k1", "old", 100L),
                new ConfigRecord("m1", "k2", "new", 200L), new ConfigRecord("m2", "k3", "other", 300L)));
        // The time bound is inclusive: a value saved at 200 is kept for 200 and gone for 201, and
        // m2's row never appears.
        assertEquals(Map.of("k2", "new"), DbManager.getValuesSince("m1", 150L));
        assertEquals(Map.of("k2", "new"), DbManager.getValuesSince("m1", 200L));
        assertTrue(DbManager.getValuesSince("m1", 201L).isEmpty());
    }

    @Test
    public void answersEmptyBeforeInitialize() throws Exception {
        // Nulling the private helper puts DbManager back in its unopened state.
        Field helper = DbManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);

        // Unopened, writes are ignored and reads give empty collections, except getBatch,
        // getPending, getFailed and getConfig, which give null, and getCount, which gives 0.
        DbManager.saveAndNotify(List.of(new ConfigRecord("m1", "k1", "v1", 1L)));
        DbManager.removeKeys(Set.of("k1"));
        DbManager.updateStatus(new ArrayList<>());
        assertTrue(DbManager.getEntries().isEmpty());
        assertTrue(DbManager.getItems().isEmpty());
        assertTrue(DbManager.getNames().isEmpty());
        assertTrue(DbManager.getFiles().isEmpty());
        assertTrue(DbManager.getValuesSince("m1", 0L).isEmpty());
        assertTrue(DbManager.getSessionSet().isEmpty());
        assertNull(DbManager.getBatch());
        assertNull(DbManager.getPending());
        assertNull(DbManager.getFailed());
        assertNull(DbManager.getConfig("k1"));
        assertEquals(0, DbManager.getCount());
        List<CacheEntry> one = List.of(new CacheEntry("e", "1", "h", new HashSet<>(), 0L, 0));
        // saveSet and saveBatch report false when nothing was stored; after initialize, an empty
        // list also gives false.
        assertFalse(DbManager.saveSet(one));
        assertFalse(DbManager.saveBatch(one, true));
        DbManager.initialize();
        assertFalse(DbManager.saveSet(Collections.emptyList()));
    }

    @Test
    public void aFailedTableCreationIsRolledBackAndRunAgainAtTheNextOpen() {
        // A broken statement between two good ones makes getWritableDb return null; because that
        // creation is rolled back, a later open under the same name creates both tables again and
        // can insert into the second.
        TableSchema first = table("CREATE TABLE first (k TEXT)");
        TableSchema second = table("CREATE TABLE second (k TEXT)");
        assertNull(new DbHelper(List.of(first, table("CREATE TABLE broken ("), second), "partial")
                .getWritableDb());

        SQLiteDatabase db = new DbHelper(List.of(first, second), "partial").getWritableDb();
        assertEquals(3, db.getVersion());
        db.execSQL("INSERT INTO second (k) VALUES ('v')");
        db.close();
    }

    /**
     * A schema with only a create statement and an upgrade that does nothing.
     */
    private static TableSchema table(String createSql) {
        return new TableSchema() {
            @Override
            public String createSql() {
                return createSql;
            }

            @Override
            public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * A pending file with no path and a local URL built from its name.
     */
    private static FileRecord file(String name) {
        return new FileRecord(name, 1, "http://127.0.0.1/" + name, null, FileRecord.STATUS_PENDING);
    }

    private static Set<String> names(List<FileRecord> files) {
        Set<String> names = new HashSet<>();
        for (FileRecord f : files) {
            names.add(f.fileName);
        }
        return names;
    }

    /**
     * Maps each stored module name to its version, so a whole set of modules can be compared in
     * one assert.
     */
    private static Map<String, Integer> versions() {
        Map<String, Integer> map = new HashMap<>();
        for (ModuleRecord m : DbManager.getEntries()) {
            map.put(m.name, m.version);
        }
        return map;
    }
}
