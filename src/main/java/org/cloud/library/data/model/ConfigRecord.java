package org.cloud.library.data.model;

/**
 * One attribute value as the store keeps it (table "a"): the module it belongs to, its key and
 * value, and the time it was saved.
 */
public class ConfigRecord {
    public String moduleName;
    public String key;
    public String value;
    public long time;

    public ConfigRecord() {
    }

    public ConfigRecord(String moduleName, String key, String value, long time) {
        this.moduleName = moduleName;
        this.key = key;
        this.value = value;
        this.time = time;
    }

    /**
     * A stored attribute with its read counter (column "v_c"), as DbManager.getBatch returns it.
     */
    public static class Entry {
        public final String moduleName;
        public final String key;
        public final String value;
        public final int count;

        public Entry(String moduleName, String key, String value, int count) {
            this.moduleName = moduleName;
            this.key = key;
            this.value = value;
            this.count = count;
        }
    }
}
