package org.cloud.library.data.model;

/**
 * One attribute module as the store keeps it (table "m_t"): its name, the version last synced,
 * the server's publish time and when this record was made (the last sync that saw it; 0 marks it
 * for removal, see DbManager.resetLastTime and clearMarker).
 */
public class ModuleRecord {
    public String name;
    public int version;
    public long publishTime;
    public long lastSyncTime = System.currentTimeMillis();

    public ModuleRecord() {
    }

    public ModuleRecord(String name, int version, long publishTime) {
        this.name = name;
        this.version = version;
        this.publishTime = publishTime;
    }
}
