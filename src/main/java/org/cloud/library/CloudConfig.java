package org.cloud.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.catalog.ExperimentCenter;
import app.db.DbManager;
import app.sync2.AttributeStore;
import org.cloud.library.data.model.FileRecord;

/** What the app reads of the cloud part: attribute values, files, and change listeners. */
public final class CloudConfig {

    private static final Map<String, List<CloudSync.FileUpdateListener>> listeners = new HashMap<>();

    private CloudConfig() {
    }

    /** The synced value of key, else defaultValue. Reading a key starts the experiments tagged with it. */
    public static String getAttributeValue(String key, String defaultValue) {
        AttributeStore.track(key);
        ExperimentCenter.INSTANCE.startExperimentsFor(key);
        String value = DbManager.getConfig(key);
        return value != null ? value : defaultValue;
    }

    /** The downloaded file kept under label, or null. */
    public static File getFile(String label) {
        for (FileRecord record : DbManager.getFiles()) {
            if (record.fileName.equals(label) && record.path != null) {
                File file = new File(record.path);
                return file.isFile() ? file : null;
            }
        }
        return null;
    }

    /** A stream of the file kept under label, or null; the caller closes it. */
    public static InputStream openFile(String label) throws IOException {
        File file = getFile(label);
        return file == null ? null : new FileInputStream(file);
    }

    /** listener is told when the module or the file named label changes. */
    public static void registerUpdateListener(CloudSync.FileUpdateListener listener, String label) {
        synchronized (listeners) {
            List<CloudSync.FileUpdateListener> list = listeners.get(label);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(label, list);
            }
            list.add(listener);
        }
    }

    /** Tells the listeners registered for name that it changed. */
    public static void notifyUpdated(String name) {
        List<CloudSync.FileUpdateListener> list;
        synchronized (listeners) {
            List<CloudSync.FileUpdateListener> registered = listeners.get(name);
            if (registered == null) {
                return;
            }
            list = new ArrayList<>(registered);
        }
        for (CloudSync.FileUpdateListener listener : list) {
            listener.onCloudFileUpdated(name);
        }
    }
}
