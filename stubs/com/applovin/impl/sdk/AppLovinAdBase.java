// Stand-in for the ad SDK's loaded ad (an outside SDK): where it was fetched from, when it was
// made, and how long its fetch took and how big the answer was, as the fetch gave them.
package com.applovin.impl.sdk;

public class AppLovinAdBase {

    /** Where an ad was fetched from. */
    public enum Source {
        UNKNOWN,
        ZONE,
        TAG
    }

    private final Source source;
    private final long createdAtMillis;
    private final long fetchLatencyMillis;
    private final long fetchResponseSize;

    public AppLovinAdBase(final Source source, final long createdAtMillis, final long fetchLatencyMillis, final long fetchResponseSize) {
        this.source = source;
        this.createdAtMillis = createdAtMillis;
        this.fetchLatencyMillis = fetchLatencyMillis;
        this.fetchResponseSize = fetchResponseSize;
    }

    public Source getSource() {
        return source;
    }

    public long getCreatedAtMillis() {
        return createdAtMillis;
    }

    public long getFetchLatencyMillis() {
        return fetchLatencyMillis;
    }

    public long getFetchResponseSize() {
        return fetchResponseSize;
    }
}
