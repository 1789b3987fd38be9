package app.catalog;

import java.util.Objects;
import java.util.Set;

/**
 * One experiment of the catalog: name, version and hash identify it (equals/hashCode use only
 * those three); tags are the attribute keys it covers, expiresAt the time (ms) it ends; required
 * is set while it runs and preload once that state is saved.
 */
public class CacheEntry {
    public final String name;
    public final String version;
    public final String hash;
    public Set<String> tags;
    public long expiresAt;
    public final int flags;
    public boolean required;
    public boolean preload;

    public CacheEntry(String name, String version, String hash, Set<String> tags, long expiresAt, int flags) {
        this.name = name;
        this.version = version;
        this.hash = hash;
        this.tags = tags;
        this.expiresAt = expiresAt;
        this.flags = flags;
    }

    public boolean isExpired() {
        return expiresAt < System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheEntry)) {
            return false;
        }
        CacheEntry other = (CacheEntry) o;
        return Objects.equals(name, other.name) && Objects.equals(version, other.version)
                && Objects.equals(hash, other.hash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version, hash);
    }
}
