/*
 * Accumulates byte totals, HTML cache success and failure counts and a cancelled flag over a
 * caching run, for a caller to read back through the getters or print with toString; every field
 * starts at zero or false.
 */
package app.tracking;

public final class CacheStatsTracker {

    /**
     * Once set it stays true, since no method resets it.
     */
    private boolean htmlCachingCancelled;

    private long totalDownloadedBytes;
    private long totalCachedBytes;

    private long htmlCacheSuccessCount;
    private long htmlCacheFailureCount;

    public void markHtmlCachingCancelled() {
        htmlCachingCancelled = true;
    }

    /**
     * Adds length as given, so two calls with 500 and 300 give 800, and a negative length lowers
     * the total.
     */
    public void addDownloadedBytes(final long length) {
        totalDownloadedBytes += length;
    }

    public void addCachedBytes(final long length) {
        totalCachedBytes += length;
    }

    public boolean isHtmlCachingCancelled() {
        return htmlCachingCancelled;
    }

    public long getTotalDownloadedBytes() {
        return totalDownloadedBytes;
    }

    public long getTotalCachedBytes() {
        return totalCachedBytes;
    }

    public void incrementHtmlCacheSuccess() {
        htmlCacheSuccessCount += 1;
    }

    public void incrementHtmlCacheFailure() {
        htmlCacheFailureCount += 1;
    }

    public long getHtmlCacheSuccessCount() {
        return htmlCacheSuccessCount;
    }

    public long getHtmlCacheFailureCount() {
        return htmlCacheFailureCount;
    }

    /**
     * Labels differ from getter names, e.g. htmlResourceCacheSuccessCount reports
     * getHtmlCacheSuccessCount.
     */
    @Override
    public String toString() {
        return "CacheStatsTracker{" +
                "totalDownloadedBytes=" + totalDownloadedBytes +
                ", totalCachedBytes=" + totalCachedBytes +
                ", isHTMLCachingCancelled=" + htmlCachingCancelled +
                ", htmlResourceCacheSuccessCount=" + htmlCacheSuccessCount +
                ", htmlResourceCacheFailureCount=" + htmlCacheFailureCount +
                '}';
    }
}
