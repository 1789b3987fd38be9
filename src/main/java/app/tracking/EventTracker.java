package app.tracking;

import com.applovin.impl.sdk.AppLovinAdBase;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps each ad's stats. forAd(ad) gives a builder: put sets a stat, record counts one more of it,
 * and commit stores what was put or recorded since the last commit under that ad.
 */
public class EventTracker {

    private final Map<AppLovinAdBase, Map<AdEventKeys, Long>> stats = new IdentityHashMap<AppLovinAdBase, Map<AdEventKeys, Long>>();

    public EventBuilder forAd(final AppLovinAdBase ad) {
        return new EventBuilder(ad);
    }

    /** A copy of the stats kept for the ad (empty when none). */
    public Map<AdEventKeys, Long> getStats(final AppLovinAdBase ad) {
        synchronized (stats) {
            final Map<AdEventKeys, Long> kept = stats.get(ad);
            return kept == null ? new EnumMap<AdEventKeys, Long>(AdEventKeys.class) : new EnumMap<AdEventKeys, Long>(kept);
        }
    }

    public class EventBuilder {
        private final AppLovinAdBase ad;
        private final Map<AdEventKeys, Long> values = new EnumMap<AdEventKeys, Long>(AdEventKeys.class);
        private final Map<AdEventKeys, Long> counts = new EnumMap<AdEventKeys, Long>(AdEventKeys.class);

        EventBuilder(final AppLovinAdBase ad) {
            this.ad = ad;
        }

        public synchronized EventBuilder put(final AdEventKeys key, final long value) {
            values.put(key, value);
            return this;
        }

        public synchronized EventBuilder record(final AdEventKeys key) {
            final Long count = counts.get(key);
            counts.put(key, count == null ? 1L : count + 1L);
            return this;
        }

        public synchronized void commit() {
            synchronized (stats) {
                Map<AdEventKeys, Long> kept = stats.get(ad);
                if (kept == null) {
                    kept = new EnumMap<AdEventKeys, Long>(AdEventKeys.class);
                    stats.put(ad, kept);
                }
                kept.putAll(values);
                for (final Map.Entry<AdEventKeys, Long> count : counts.entrySet()) {
                    final Long before = kept.get(count.getKey());
                    kept.put(count.getKey(), before == null ? count.getValue() : before + count.getValue());
                }
            }
            values.clear();
            counts.clear();
        }
    }
}
