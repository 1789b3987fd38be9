/*
 * Checks that statistics fed from fetch, cache and display tracking for one ad all end up in the
 * map that sdk.Z().getStats returns for that ad. The keys whose values are elapsed times are
 * removed by without() and only checked to be non-negative, so the comparison with a fixed string
 * holds however long the test takes. JUnit makes a new instance per test method, so each test
 * starts with its own sdk field.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.impl.sdk.AppLovinAdBase.Source;
import com.applovin.impl.sdk.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest {

    private final l sdk = new l(RuntimeEnvironment.getApplication());

    @Test
    public void keepsTheStatsOfOneAd() {
        // These values are expected back unchanged as D_LATENCY and R_LATENCY once the display
        // stats are tracked.
        sdk.O().put(StatType.D_LATENCY, 40);
        sdk.O().put(StatType.R_LATENCY, 70);
        // Created 500 ms ago, so TIME_SINCE_CREATION must be at least 500. The 120 and 2048
        // arguments reappear as FETCH_LATENCY and FETCH_RESPONSE_SIZE.
        AppLovinAdBase ad = new AppLovinAdBase(Source.ZONE, System.currentTimeMillis() - 500, 120, 2048);
        CacheStatsTracker cache = new CacheStatsTracker();
        cache.addDownloadedBytes(300);
        cache.addCachedBytes(200);
        cache.incrementHtmlCacheSuccess();
        cache.markHtmlCachingCancelled();

        AdEventTracker.trackFetchStats(ad, sdk);
        AdEventTracker.trackCacheStats(cache, ad, sdk);
        AdEventTracker tracker = new AdEventTracker(ad, sdk);
        tracker.trackDisplayStats();
        tracker.trackBufferStart(15);
        tracker.trackVideoProgress(3000);
        tracker.trackPause();
        tracker.trackVideoEnd(9000);
        tracker.trackAdEvent();
        tracker.trackAdEvent();
        tracker.markRendered(1234);
        tracker.markDismissed();

        Map<AdEventKeys, Long> stats = sdk.Z().getStats(ad);
        assertTrue(stats.get(AdEventKeys.TIME_SINCE_CREATION) >= 500);
        // The string fixes both the values and the order of the keys. Two trackAdEvent calls give
        // AD_EVENT=2.
        assertEquals("{SOURCE=1, TOTAL_DOWNLOADED_BYTES=300, TOTAL_CACHED_BYTES=200, HTML_CACHE_SUCCESS_COUNT=1, "
                + "HTML_CACHE_FAILURE_COUNT=0, HTML_CACHING_CANCELLED=1, FETCH_LATENCY=120, FETCH_RESPONSE_SIZE=2048, "
                + "D_LATENCY=40, R_LATENCY=70, FULLSCREEN=0, MULTI_WINDOW=0, BUFFERING_TIME=15, VIDEO_PROGRESS=3000, "
                + "VIDEO_END_POSITION=9000, RENDERED_AT=1234, AD_EVENT=2}", without(stats, AdEventKeys.TIME_TO_DISPLAY,
                AdEventKeys.TIME_SINCE_CREATION, AdEventKeys.PAUSE_TIME, AdEventKeys.DISMISS_TIME));
        // A different ad that was never tracked has an empty map.
        assertTrue(sdk.Z().getStats(new AppLovinAdBase(Source.ZONE, 1, 0, 0)).isEmpty());
    }

    /**
     * A timed key that is absent makes remove return null, and unboxing it fails the test with a
     * NullPointerException.
     */
    private static String without(Map<AdEventKeys, Long> stats, AdEventKeys... timed) {
        for (AdEventKeys key : timed) {
            assertTrue(key.name(), stats.remove(key) >= 0);
        }
        return stats.toString();
    }

    @Test
    public void elapsedTimesNeedADisplayAndDismissAndRenderCountOnce() {
        AppLovinAdBase ad = new AppLovinAdBase(Source.TAG, System.currentTimeMillis(), 0, 0);
        AdEventTracker tracker = new AdEventTracker(ad, sdk);
        // Pause, resume, skip and dismiss before any display leave no entries. Of the two
        // markRendered calls, only the first value, 5, is kept.
        tracker.trackPause();
        tracker.trackResume();
        tracker.trackSkip();
        tracker.markDismissed();
        tracker.markRendered(5);
        tracker.markRendered(9);
        tracker.trackDisplayStats();
        // After the display, the expected map holds a STALL_TIME but no DISMISS_TIME, even though
        // markDismissed is called again here.
        tracker.markDismissed();
        tracker.trackStall();

        assertEquals("{SOURCE=2, D_LATENCY=0, R_LATENCY=0, FULLSCREEN=0, MULTI_WINDOW=0, RENDERED_AT=5}",
                without(sdk.Z().getStats(ad), AdEventKeys.TIME_TO_DISPLAY, AdEventKeys.TIME_SINCE_CREATION, AdEventKeys.STALL_TIME));

        // With a creation time of 0, the display adds only SOURCE and the latencies, and the skip
        // adds nothing.
        AppLovinAdBase undated = new AppLovinAdBase(Source.UNKNOWN, 0, 0, 0);
        AdEventTracker untimed = new AdEventTracker(undated, sdk);
        untimed.trackDisplayStats();
        untimed.trackSkip();
        assertEquals("{SOURCE=0, D_LATENCY=0, R_LATENCY=0}", sdk.Z().getStats(undated).toString());
    }
}
