package app.sync2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.db.DbManager;
import app.sync.ConfigSync;
import org.cloud.library.attribute.model.AttributeEntry;
import org.cloud.library.data.model.ConfigRecord;
import org.cloud.library.data.model.ModuleRecord;

/** The keys the app reads, and what an attribute sync leaves in the store besides its values. */
public final class AttributeStore {

    private static final Set<String> tracked = ConcurrentHashMap.newKeySet();

    private AttributeStore() {
    }

    /** Marks a key the app has read through CloudConfig. */
    public static void track(String key) {
        if (key != null) {
            tracked.add(key);
        }
    }

    public static boolean isTracked(String key) {
        return key != null && tracked.contains(key);
    }

    /**
     * Ends an attribute sync saved at time. names: every module the message carries; a stored
     * module it no longer carries is removed with its keys. keysMap: per module, the key list
     * (type -1); a stored key of that module neither listed nor saved by this message is deleted.
     * The listeners of each module that lost keys are told.
     */
    public static void save(Context context, Set<String> names, long time,
                            Map<String, ? extends List<AttributeEntry.KeyValue>> keysMap) {
        List<ConfigRecord> unlisted = new ArrayList<>();
        for (Map.Entry<String, ? extends List<AttributeEntry.KeyValue>> e : keysMap.entrySet()) {
            String module = e.getKey();
            Set<String> keep = new HashSet<>(DbManager.getValuesSince(module, time).keySet());
            for (AttributeEntry.KeyValue keyValue : e.getValue()) {
                keep.add(keyValue.key);
            }
            for (String key : DbManager.getValuesSince(module, 0L).keySet()) {
                if (!keep.contains(key)) {
                    unlisted.add(new ConfigRecord(module, key, null, time));
                }
            }
        }
        if (!unlisted.isEmpty()) {
            DbManager.deleteAndNotify(unlisted);
        }

        List<ModuleRecord> dropped = new ArrayList<>();
        List<ConfigRecord> droppedKeys = new ArrayList<>();
        for (ModuleRecord module : DbManager.getEntries()) {
            if (!names.contains(module.name)) {
                // lastSyncTime 0 marks the module for clearMarker
                module.lastSyncTime = 0L;
                dropped.add(module);
                for (String key : DbManager.getValuesSince(module.name, 0L).keySet()) {
                    droppedKeys.add(new ConfigRecord(module.name, key, null, time));
                }
            }
        }
        if (!dropped.isEmpty()) {
            DbManager.updateEntries(dropped);
            for (int i = 0; i < dropped.size(); i++) {
                DbManager.clearMarker();
            }
            ConfigSync.onConfigsChanged(context, droppedKeys);
        }
    }
}
