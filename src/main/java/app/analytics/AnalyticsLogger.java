package app.analytics;

import android.os.Bundle;

import java.util.Locale;

import app.core.AppContext;
import app.sync2.SyncTask;

/** The cloud part's events, handed to the "Cloud" analytics logger. */
public final class AnalyticsLogger {

    static final String LOGGER_NAME = "Cloud";
    static final int EVENT_ID = 84017269;

    private AnalyticsLogger() {
    }

    /** Hands on a copy, so the caller may reuse the bundle. */
    public static void log(Bundle bundle) {
        log(bundle, true);
    }

    /** copy: hand on a copy of the bundle (for a bundle the caller goes on changing). */
    public static void log(Bundle bundle, boolean copy) {
        AppContext.logEvent(LOGGER_NAME, EVENT_ID, copy ? new Bundle(bundle) : bundle);
    }

    /** One event per attribute sync: its source, the modules as "a=3|b=7", and the counts. */
    public static void logSummary(SyncTask.Trigger trigger, String modules, int moduleCount, int keyCount) {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", "AS");
        bundle.putString("source_s", sourceOf(trigger));
        bundle.putString("modules_s", modules);
        bundle.putInt("module_count_i", moduleCount);
        bundle.putInt("key_count_i", keyCount);
        log(bundle, false);
    }

    public static String sourceOf(SyncTask.Trigger trigger) {
        return trigger == null ? "unknown" : trigger.name().toLowerCase(Locale.US);
    }
}
