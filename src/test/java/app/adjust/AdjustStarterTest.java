/*
 * Checks, under Robolectric, that starting the launcher with manifest meta-data naming an SDK
 * class and Adjust tokens brings up Adjust with those tokens, that each logByAdjust overload
 * arrives as a trackEvent with its revenue, currency and callback parameters, and that activity
 * resume and pause reach it. The assertions read only messages logged under the "Adjust" tag.
 */
package app.adjust;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.core.AppContext;
import app.launcher.ModelLauncher;

import com.sylatec.library.BaseSylaTecSDK;
import com.sylatec.library.SylaTecSDK;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Adjust started at init from the manifest tokens; the facade's events and the lifecycle reach it. */
@RunWith(RobolectricTestRunner.class)
public class AdjustStarterTest {

    /**
     * Named under "SylatecSDK_Name" in the test's meta-data; it adds nothing to BaseSylaTecSDK.
     */
    public static class Sdk extends BaseSylaTecSDK {
    }

    /**
     * Joins every message under the "Adjust" tag with newlines, so a check such as
     * "onResume\nonPause" holds only when those two lines are adjacent and in that order.
     */
    private static String adjustLog() {
        return ShadowLog.getLogsForTag("Adjust").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void startsFromMetaDataAndForwardsEvents() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("SylatecSDK_Name", Sdk.class.getName());
        meta.putString("com.adjustX.sdk.appToken", "apptok123");
        meta.putString("com.adjustX.sdk.trackerToken", "trk9");
        // Puts the bundle into the package info Robolectric returns, so code reading the
        // application's meta-data sees these keys.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        AppContext.init(app);
        // Clearing after AppContext.init leaves only what start and the calls below log.
        ShadowLog.clear();

        ModelLauncher.start(app);
        SylaTecSDK.logByAdjust("ev1");
        SylaTecSDK.logByAdjust("ev2", "k", "v");
        SylaTecSDK.logByAdjust("ev3", 1.5, "USD");
        SylaTecSDK.logByAdjust("ev4", 2.0, "EUR", "k2", "v2");
        // setup() creates, starts and resumes a plain activity, and pause() follows, which drives
        // the lifecycle lines checked last.
        Robolectric.buildActivity(Activity.class).setup().pause();

        String log = adjustLog();
        // Each assertTrue passes the whole log as its message, so a failure prints what was
        // actually logged.
        assertTrue(log, log.contains("xclient_id=" + AppContext.getClientId()));
        // Only the two tokens come from the test's meta-data; environment, delay and background
        // sending are not set here.
        assertTrue(log, log.contains("onCreate appToken=apptok123 environment=production delayStart=8.0"
                + " sendInBackground=true defaultTracker=trk9"));
        // An event without parameters still prints an empty map, so each overload is matched by
        // one exact line.
        assertTrue(log, log.contains("trackEvent token=ev1 callbackParameters={}"));
        assertTrue(log, log.contains("trackEvent token=ev2 callbackParameters={k=v}"));
        // Revenue prints as the double's Java text, so 1.5 and 2.0 appear as written.
        assertTrue(log, log.contains("trackEvent token=ev3 revenue=1.5 currency=USD callbackParameters={}"));
        assertTrue(log, log.contains("trackEvent token=ev4 revenue=2.0 currency=EUR callbackParameters={k2=v2}"));
        assertTrue(log, log.contains("onResume\nonPause"));
    }
}
