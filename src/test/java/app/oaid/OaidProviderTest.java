/*
 * Checks OaidProvider's synchronous and callback lookups under Robolectric. The device answer is
 * driven by the ANDROID_ID secure setting and a boolean meta-data switch in the app's package
 * info. Report events are counted from log lines under the "Analytics" tag, filtered by prefix and
 * action. OaidProvider keeps its cached value and lookup count in static fields, so reset clears
 * them by reflection before each test and between lookups within one test.
 */
package app.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import app.core.AppContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The OAID through the device's OAID service (stand-in), its caching and its report events. */
@RunWith(RobolectricTestRunner.class)
public class OaidProviderTest {

    private Application app;
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Records each answer as "<ok> <value>", for example "false N/A", so tests can compare a
     * single string.
     */
    private final OaidProvider.Callback callback = (ok, value) -> answers.add(ok + " " + value);

    /** Forgets the process-wide cache and lookup count. */
    public static void reset() throws Exception {
        // Sets oaid to the empty string and retryCount to 0. The cast boxes 0 so both branches of
        // the conditional have one type for Field.set.
        for (String name : new String[] {"oaid", "retryCount"}) {
            Field f = OaidProvider.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("oaid") ? "" : (Object) 0);
        }
    }

    /**
     * A null androidId is used for the unsupported-device case. The switch controls whether
     * lookups produce report events.
     */
    private void device(String androidId, boolean switchOn) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Bundle meta = new Bundle();
        meta.putBoolean("SylatecSDK_Switch_1", switchOn);
        // The meta data is replaced on the shadow package info so the provider sees the new switch
        // value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    /**
     * Counts log lines with the given prefix whose message contains action_s=<action>.
     */
    private static long events(String action) {
        return ShadowLog.getLogsForTag("Analytics").stream()
                .filter(l -> l.msg.startsWith("PH 67247477") && l.msg.contains("action_s=" + action)).count();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        reset();
        ShadowLog.clear();
    }

    @Test
    public void deviceOaidComesFromTheServiceAndIsReported() throws Exception {
        device("d00d", true);
        String oaid = OaidProvider.getOaid();
        assertFalse(oaid.isEmpty());
        // Clears the cache so the callback lookup does a fresh query. That second query is why two
        // I_S and two O_S events are expected.
        reset();
        OaidProvider.getOaid(callback);
        assertEquals("true " + oaid, answers.poll(5, TimeUnit.SECONDS));
        assertEquals(2, events("I_S"));
        assertEquals(2, events("O_S"));
    }

    @Test
    public void unsupportedDeviceGivesNaOnceAndCachesNothing() throws Exception {
        device(null, true);
        OaidProvider.getOaid(callback);
        // the service's later "not supported" and the timeout do not reach the callback again
        long deadline = System.currentTimeMillis() + 5000;
        // The answer arrives on another thread, so this polls for up to 5 seconds until the first
        // O_S event is logged.
        while (events("O_S") == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Advancing the main looper by 3 seconds lets any delayed work posted there run. The
        // following checks show it adds no second event or callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, events("O_S"));
        assertEquals("false N/A", answers.poll());
        assertTrue(answers.isEmpty());
        // A failed lookup caches nothing, so the synchronous call returns the empty string.
        assertEquals("", OaidProvider.getOaid());
    }

    @Test
    public void firstOaidIsCachedAndNotReportedWhenSwitchOff() throws Exception {
        device("cafe", false);
        OaidProvider.getOaid(callback);
        String first = answers.poll(5, TimeUnit.SECONDS);
        // Changing ANDROID_ID has no effect on the second lookup, which returns the first, cached
        // answer.
        device("beef", false);
        OaidProvider.getOaid(callback);
        assertEquals(first, answers.poll());
        assertEquals(first, "true " + OaidProvider.getOaid());
        // With the switch off, neither lookup logs an I_S or O_S event.
        assertEquals(0, events("I_S") + events("O_S"));
    }
}
