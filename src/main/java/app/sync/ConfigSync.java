/*
 * Turns changed attribute records into one CloudConfig notification per distinct module.
 */
package app.sync;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.cloud.library.CloudConfig;
import org.cloud.library.data.model.ConfigRecord;

/** Tells the listeners of each module whose attributes were saved or deleted. */
public final class ConfigSync {

    private ConfigSync() {
    }

    public static void onConfigsChanged(Context context, List<? extends ConfigRecord> list) {
        // LinkedHashSet drops repeats and keeps first-seen order, e.g. records for modules a, b, a
        // notify a, then b; an empty list notifies nobody.
        Set<String> modules = new LinkedHashSet<>();
        for (ConfigRecord record : list) {
            modules.add(record.moduleName);
        }
        for (String module : modules) {
            CloudConfig.notifyUpdated(module);
        }
    }
}
