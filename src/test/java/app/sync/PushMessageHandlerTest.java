/*
 * Exercises attribute-sync rules end to end. Each sync call writes a line-based attributes.txt
 * into a temporary folder served by CloudServerStub, then runs a SyncTask with the INIT trigger
 * against its /attributes URL. Results are read back through CloudConfig values, update listeners
 * and DbManager entries. Successive sync calls in one test rewrite the file and apply to the same
 * store, so a test can compare a second payload against the first. setUp initializes AppContext
 * and DbManager before starting the stub on a free port, and tearDown stops it.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cloud.library.CloudConfig;
import org.cloud.server.CloudServerStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;
import app.db.DbManager;
import app.http.Result;
import app.sync2.SyncTask;

/** The rules of applying an attribute sync, each run through SyncTask against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;
    private CloudServerStub stub;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DbManager.initialize();
        stub = new CloudServerStub(tmp.getRoot());
        stub.start(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private Result<Object> sync(String... lines) throws IOException {
        // Overwrites the file on every call, so each run sees only the lines passed in.
        Files.write(new File(tmp.getRoot(), "attributes.txt").toPath(), Arrays.asList(lines));
        return new SyncTask(app, stub.url("/attributes"), SyncTask.Trigger.INIT).run();
    }

    private static String value(String key) {
        // "-" is the default returned for an absent key, which tests use to detect removal.
        return CloudConfig.getAttributeValue(key, "-");
    }

    @Test
    public void unchangedModuleVersionSkipsItsAttributesAndItsListeners() throws IOException {
        List<String> told = new CopyOnWriteArrayList<>();
        // Both listeners add the module name they are told about into one thread-safe list.
        CloudConfig.registerUpdateListener(told::add, "game");
        CloudConfig.registerUpdateListener(told::add, "shop");
        sync("message 0 15 0 m1", "module game 3 0", "set cap 40", "module shop 1 0", "set price 5");
        assertEquals("40", value("cap"));
        told.clear();

        // game keeps version 3, so its new cap of 50 is skipped and cap stays 40. shop moves from
        // 1 to 2, so price becomes 6 and only shop's listener fires.
        Result<Object> result = sync("message 0 15 0 m2", "module game 3 0", "set cap 50",
                "module shop 2 0", "set price 6");
        // The task reports TRUE as its value when it applied the sync.
        assertEquals(Boolean.TRUE, result.value);
        assertEquals("40", value("cap"));
        assertEquals("6", value("price"));
        assertEquals(List.of("shop"), told);
    }

    @Test
    public void deleteKeyListAndDroppedModuleRemoveKeys() throws IOException {
        sync("message 0 15 0 m1", "module game 1 0", "set a 1", "set b 2", "set c 3",
                "module shop 1 0", "set price 5");
        // The second payload keeps only module game at version 2 and leaves out shop. Afterwards a
        // is gone, b keeps 2, c is gone, d is 4, and shop's price is removed.
        sync("message 0 15 0 m2", "module game 2 0", "delete a", "list b", "set d 4");
        assertEquals("-", value("a"));
        assertEquals("2", value("b"));
        assertEquals("-", value("c"));
        assertEquals("4", value("d"));
        assertEquals("-", value("price"));
        // Only one stored entry remains after the second sync.
        assertEquals(1, DbManager.getEntries().size());
    }

    @Test
    public void unknownMessageVersionChangesNothing() throws IOException {
        // A message line with 1 in its first field instead of 0 still gives code 0. However, the
        // value is FALSE, and no attribute or entry is stored.
        Result<Object> result = sync("message 1 15 0 m1", "module game 1 0", "set a 1");
        assertEquals(0, result.code);
        assertEquals(Boolean.FALSE, result.value);
        assertEquals("-", value("a"));
        assertTrue(DbManager.getEntries().isEmpty());
    }
}
