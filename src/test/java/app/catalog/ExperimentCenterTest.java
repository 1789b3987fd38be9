/*
 * Exercises the experiment catalog against the real store under Robolectric. Entries with flags 1
 * are required as soon as they are set, while tagged ones begin when CloudConfig reads one of
 * their tags. Expired or dropped entries finish, and the required state, tags and expiry survive a
 * reload through init. Saves and loads run in the background, so tests poll the store with
 * waitFor, while begin and finish events appear only after the main looper is idled.
 */
package app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.AppContext;
import app.db.DbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.cloud.library.CloudConfig;
import org.cloud.library.data.model.ConfigRecord;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExperimentCenterTest {

    private static final long DAY = 86_400_000L;
    private final ExperimentCenter center = ExperimentCenter.INSTANCE;

    /**
     * ExperimentCenter.INSTANCE outlives each test, so its list is cleared here and the saved set
     * is overwritten at the end.
     */
    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        center.getExperiments().clear();
        DbManager.initialize();
        // A saved entry shows when init's background load has run, so that load cannot land mid-test.
        CacheEntry loaded = entry("loaded", Set.of(), 0);
        DbManager.saveSet(new ArrayList<>(List.of(loaded)));
        center.init();
        waitFor(() -> center.getExperiments().contains(loaded));
        center.getExperiments().clear();
        // An empty list replaces the marker in the store, so no test reads it back.
        DbManager.saveSet(new ArrayList<>());
    }

    @Test
    public void readingATaggedAttributeBeginsItsExperiment() throws Exception {
        // With flags 1, f1 is required as soon as updateExperiments takes it; f2, with flags 0,
        // waits for one of its tags to be read.
        CacheEntry atOnce = entry("f1", Set.of("speed"), 1);
        CacheEntry tagged = entry("f2", Set.of("color"), 0);
        center.updateExperiments(new ArrayList<>(List.of(atOnce, tagged)));
        assertTrue(atOnce.required);
        assertFalse(tagged.required);

        // No value is stored for "color", so the default comes back, yet the read still begins f2.
        assertEquals("red", CloudConfig.getAttributeValue("color", "red"));
        // The begin is delivered through the main looper, so required flips only after idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tagged.required);
        // The save is asynchronous; poll until the store holds f2 as required.
        waitFor(() -> saved("f2") != null && saved("f2").required);
        assertTrue(saved("f1").required);
        // The analytics stand-in shows the active experiments (ExperimentHooks) with each event.
        assertTrue(logged("action_s=begin, fid_s=f2, lid_s=1, vid_s=hf2} experiments=[{"));
        // Only tags of a running entry count: "color" belongs to f2, and no entry carries "size".
        assertTrue(center.hasActiveExperiment("color"));
        assertFalse(center.hasActiveExperiment("size"));
        // Both entries are listed, and their order is not asserted, hence the set of fids; every
        // entry from entry() has lid "1", so index 0 holds either way.
        JSONArray active = new JSONArray(center.collectActiveExperimentsJson());
        assertEquals(2, active.length());
        Set<String> fids = Set.of(active.getJSONObject(0).getString("fid"),
                active.getJSONObject(1).getString("fid"));
        assertEquals(Set.of("f1", "f2"), fids);
        assertEquals("1", active.getJSONObject(0).getString("lid"));
    }

    @Test
    public void anExpiredExperimentFinishesAndItsValuesAreDropped() throws Exception {
        // Two values in module "game"; only "color" is tagged by the experiment below.
        DbManager.saveAndNotify(List.of(new ConfigRecord("game", "color", "blue", 1L),
                new ConfigRecord("game", "speed", "9", 1L)));
        CacheEntry running = entry("f1", Set.of("color"), 1);
        center.updateExperiments(new ArrayList<>(List.of(running)));
        waitFor(() -> saved("f1") != null && saved("f1").required);
        assertTrue(center.hasActiveExperiment("color"));
        // While f1 runs, the stored "blue" wins over the default.
        assertEquals("blue", CloudConfig.getAttributeValue("color", "red"));

        // Moving expiry 1 ms into the past lapses the entry with no new update; the queries below
        // treat it as expired, and required is already false before the looper runs.
        running.expiresAt = System.currentTimeMillis() - 1;
        assertFalse(center.hasActiveExperiment("color"));
        assertNull(center.collectActiveExperimentsJson());
        assertFalse(running.required);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("action_s=finish, fid_s=f1"));
        // Finishing drops the values of the experiment's tags: "color" falls back to its default,
        // while the untagged "speed" keeps 9.
        assertEquals("red", CloudConfig.getAttributeValue("color", "red"));
        assertEquals("9", CloudConfig.getAttributeValue("speed", "0"));
        waitFor(() -> !saved("f1").required);
        // An expired entry is not begun again by reading its tag.
        CloudConfig.getAttributeValue("color", "red");
        // Reading the tag of an expired entry posts nothing that would set required again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(running.required);
    }

    @Test
    public void aDroppedRunningExperimentFinishes() throws Exception {
        CacheEntry running = entry("f1", Set.of("color"), 1);
        center.updateExperiments(new ArrayList<>(List.of(running, entry("f2", Set.of("size"), 0))));
        // The second update leaves out f1 and gives f2 an extra tag, so f1 finishes and is deleted
        // from the store.
        ArrayList<CacheEntry> next = new ArrayList<>(List.of(entry("f2", Set.of("size", "shape"), 0)));
        center.updateExperiments(next);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(running.required);
        assertTrue(logged("action_s=finish, fid_s=f1"));
        // The list handed in keeps its single entry with the tags it was given, and the store
        // holds the same tags.
        assertEquals(1, next.size());
        assertEquals(Set.of("size", "shape"), next.get(0).tags);
        assertNull(saved("f1"));
        assertEquals(Set.of("size", "shape"), saved("f2").tags);
    }

    @Test
    public void aRestartReloadsTheSavedState() throws Exception {
        CacheEntry tagged = entry("f2", Set.of("color", "size"), 0);
        center.updateExperiments(new ArrayList<>(List.of(tagged, entry("f3", Set.of("shape"), 0))));
        // Reading "size" begins f2; f3 is never begun.
        CloudConfig.getAttributeValue("size", "s");
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> saved("f2").required);

        // Clearing memory and reopening the store acts as a restart; init reloads both entries in
        // the background.
        center.getExperiments().clear();
        DbManager.initialize();
        center.init();
        waitFor(() -> center.getExperiments().size() == 2);

        CacheEntry reloaded = find(center.getExperiments(), "f2");
        assertTrue(reloaded.required);
        // A reloaded required entry comes back with preload set.
        assertTrue(reloaded.preload);
        assertEquals(tagged.expiresAt, reloaded.expiresAt);
        assertEquals(Set.of("color", "size"), reloaded.tags);
        // f3 was never begun, so it reloads as not required and stays out of the JSON.
        assertFalse(find(center.getExperiments(), "f3").required);
        assertTrue(center.collectActiveExperimentsJson().contains("\"fid\":\"f2\""));
        assertFalse(center.collectActiveExperimentsJson().contains("f3"));
    }

    /**
     * Every entry has lid "1", a third field of "h" plus its name (logged as vid_s, e.g. hf2), and
     * an expiry a day ahead; flags decides whether it starts required.
     */
    private static CacheEntry entry(String name, Set<String> tags, int flags) {
        return new CacheEntry(name, "1", "h" + name, tags, System.currentTimeMillis() + DAY, flags);
    }

    /**
     * Reads from the store, not from the in-memory list.
     */
    private static CacheEntry saved(String name) {
        return find(DbManager.getSessionSet(), name);
    }

    private static CacheEntry find(Set<CacheEntry> set, String name) {
        for (CacheEntry e : set) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Matches a line under the "Analytics" tag that starts with the prefix these experiment events
     * use and contains text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith("Cloud 84017269") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Background saves and loads run on SyncConstants.scope; wait for them, at most 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // assertTrue fails the test once 5 s have passed; otherwise the condition is polled every
        // 10 ms.
        long end = System.currentTimeMillis() + 5_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
