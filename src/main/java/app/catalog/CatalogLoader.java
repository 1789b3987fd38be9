package app.catalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.message.MessageReader;

/**
 * Reads the experiment catalog that ends a cloud message and hands it to ExperimentCenter. Layout:
 * entry count (int), then per entry name, version, hash (strings), tag count (int) and the tags
 * (strings), expiry time in ms (long) and flags (int).
 */
public final class CatalogLoader {

    private CatalogLoader() {
    }

    public static void loadEntries(MessageReader reader) throws IOException {
        int count = reader.readInt();
        if (count < 0) {
            throw new IOException("bad catalog size");
        }
        ArrayList<CacheEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String name = reader.readString();
            String version = reader.readString();
            String hash = reader.readString();
            int tagCount = reader.readInt();
            Set<String> tags = new HashSet<>();
            for (int j = 0; j < tagCount; j++) {
                tags.add(reader.readString());
            }
            long expiresAt = reader.readLong();
            int flags = reader.readInt();
            entries.add(new CacheEntry(name, version, hash, tags, expiresAt, flags));
        }
        ExperimentCenter.INSTANCE.updateExperiments(entries);
    }
}
