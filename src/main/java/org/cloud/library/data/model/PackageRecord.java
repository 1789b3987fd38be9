package org.cloud.library.data.model;

/**
 * One saved log package (table "aa"): the path that names it, its content and the time it was
 * saved.
 */
public class PackageRecord {
    public String path;
    public String content;
    public long time;

    public PackageRecord() {
    }

    public PackageRecord(String path, String content, long time) {
        this.path = path;
        this.content = content;
        this.time = time;
    }
}
