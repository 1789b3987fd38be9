package org.cloud.library.data.model;

/**
 * One cloud file as the store keeps it (table "f"): its name (the label apps ask for), version,
 * download URL, local path, status and read counter.
 */
public class FileRecord {
    /** Listed by the server, not downloaded yet (DbManager.getPending). */
    public static final int STATUS_PENDING = 0;
    /** Downloaded and kept at path. */
    public static final int STATUS_DONE = 1;
    /** Marked by DbManager.updateStatus (DbManager.getFailed). */
    public static final int STATUS_FAILED = 64;

    public String fileName;
    public int version;
    public String url;
    public String path;
    public int status;
    public int count;

    public FileRecord() {
    }

    public FileRecord(String fileName, int version, String url, String path, int status) {
        this.fileName = fileName;
        this.version = version;
        this.url = url;
        this.path = path;
        this.status = status;
    }
}
