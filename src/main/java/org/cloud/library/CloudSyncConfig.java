package org.cloud.library;

/** Where the cloud part syncs from: the attribute URL and the file URL. */
public abstract class CloudSyncConfig {

    public abstract String getAttributeSyncUrl();

    public abstract String getFileSyncUrl();
}
