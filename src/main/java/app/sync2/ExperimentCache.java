package app.sync2;

import java.util.Set;

import app.db.DbManager;

/** The attribute values an experiment covers, kept in the store under its tags. */
public final class ExperimentCache {

    private ExperimentCache() {
    }

    /** Drops the attribute values kept for the given keys. */
    public static void evict(Set<String> tags) {
        DbManager.removeKeys(tags);
    }
}
