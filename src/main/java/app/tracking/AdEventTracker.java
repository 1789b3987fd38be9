package app.tracking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.impl.sdk.l;

public class AdEventTracker {

    private final l sdk;
    private final SettingsProvider settings;
    private final EventTracker.EventBuilder tracker;
    private final long createdAtMillis;
    private long displayedAtMillis;
    private long dismissedAtMillis;
    private long renderedAtMillis;

    private final Object lock = new Object();

    public AdEventTracker(final AppLovinAdBase ad, final l sdk) {
        if (ad == null) {
            throw new IllegalArgumentException("No ad specified");
        }

        if (sdk == null) {
            throw new IllegalArgumentException("No sdk specified");
        }

        this.sdk = sdk;
        this.settings = sdk.O();

        // Create the event tracker builder and add a source
        this.tracker = sdk.Z().forAd(ad);
        this.tracker.put(AdEventKeys.SOURCE, ad.getSource().ordinal()).commit();

        this.createdAtMillis = ad.getCreatedAtMillis();
    }

    /**
     * Record the given timestamp for the ad
     */
    public static void trackTimestamp(long timestampMillis, final AppLovinAdBase ad, final l sdk) {
        if (ad == null) return;
        if (sdk == null) return;

        sdk.Z().forAd(ad).put(AdEventKeys.TIMESTAMP, timestampMillis).commit();
    }

    /**
     * Record the time elapsed since the ad was displayed under the given key
     */
    private void trackElapsed(final AdEventKeys key) {
        synchronized (lock) {
            if (displayedAtMillis > 0) {
                final long timeStoppedMillis = System.currentTimeMillis();
                final long timeElapsedInAdMillis = timeStoppedMillis - displayedAtMillis;

                tracker.put(key, timeElapsedInAdMillis).commit();
            }
        }
    }

    public static void trackCacheStats(final CacheStatsTracker tracker, final AppLovinAdBase ad, final l sdk) {
        if (ad == null) return;
        if (sdk == null) return;
        if (tracker == null) return;

        sdk.Z().forAd(ad)
                .put(AdEventKeys.TOTAL_DOWNLOADED_BYTES, tracker.getTotalDownloadedBytes())
                .put(AdEventKeys.TOTAL_CACHED_BYTES, tracker.getTotalCachedBytes())
                .put(AdEventKeys.HTML_CACHE_SUCCESS_COUNT, tracker.getHtmlCacheSuccessCount())
                .put(AdEventKeys.HTML_CACHE_FAILURE_COUNT, tracker.getHtmlCacheFailureCount())
                .put(AdEventKeys.HTML_CACHING_CANCELLED, tracker.isHtmlCachingCancelled() ? 1L : 0L)
                .commit();
    }

    /**
     * Add extra info associated with fetching of the ad
     */
    public static void trackFetchStats(final AppLovinAdBase ad, final l sdk) {
        if (ad == null) return;
        if (sdk == null) return;

        sdk.Z().forAd(ad).put(AdEventKeys.FETCH_LATENCY, ad.getFetchLatencyMillis()).put(AdEventKeys.FETCH_RESPONSE_SIZE, ad.getFetchResponseSize()).commit();
    }

    /**
     * Add additional device-specific info relevant to the display stage
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void trackDisplayStats() {
        final long dLatency = settings.getLong(StatType.D_LATENCY);
        final long rLatency = settings.getLong(StatType.R_LATENCY);

        tracker
                .put(AdEventKeys.D_LATENCY, dLatency)
                .put(AdEventKeys.R_LATENCY, rLatency);

        // Also add additional display-time-specific stats, if available (sync)
        synchronized (lock) {
            if (createdAtMillis > 0) {

                // Time it was shown in ms
                displayedAtMillis = System.currentTimeMillis();

                final long timeToDisplayMillis = displayedAtMillis - sdk.J();
                final long timeSinceCreationMillis = displayedAtMillis - createdAtMillis;

                // Fullscreen state
                final boolean fullscreen = com.applovin.impl.sdk.utils.h.a(sdk.G());

                // MultiWindow state
                final boolean mwSupported = com.applovin.impl.sdk.utils.g.f();
                final Activity topActivity = sdk.ac().a();
                final boolean mwEnabled = mwSupported && topActivity != null && topActivity.isInMultiWindowMode();

                tracker
                        .put(AdEventKeys.TIME_TO_DISPLAY, timeToDisplayMillis)
                        .put(AdEventKeys.TIME_SINCE_CREATION, timeSinceCreationMillis)
                        .put(AdEventKeys.FULLSCREEN, fullscreen ? 1L : 0L)
                        .put(AdEventKeys.MULTI_WINDOW, mwEnabled ? 1L : 0L);
            }
        }

        tracker.commit();
    }

    /**
     * Record the buffering time.
     *
     * @param bufferingTimeMillis The buffering time in milliseconds.
     */
    public void trackBufferStart(final long bufferingTimeMillis) {
        tracker.put(AdEventKeys.BUFFERING_TIME, bufferingTimeMillis).commit();
    }

    /**
     * Track that the ad was dismissed, once, with the time elapsed since it was displayed
     */
    public void markDismissed() {
        synchronized (lock) {
            if (dismissedAtMillis < 1) {
                dismissedAtMillis = System.currentTimeMillis();

                if (displayedAtMillis > 0) {
                    final long timeElapsedInAdMillis = dismissedAtMillis - displayedAtMillis;
                    tracker.put(AdEventKeys.DISMISS_TIME, timeElapsedInAdMillis).commit();
                }
            }
        }
    }

    /**
     * Record the playback position of the video.
     *
     * @param videoPlaybackPositionMillis The playback position in milliseconds
     */
    public void trackVideoProgress(final long videoPlaybackPositionMillis) {
        tracker.put(AdEventKeys.VIDEO_PROGRESS, videoPlaybackPositionMillis).commit();
    }

    /**
     * Track a skip
     */
    public void trackSkip() {
        trackElapsed(AdEventKeys.SKIP_TIME);
    }

    /**
     * Track the end of the video.
     *
     * @param videoPlaybackPositionMillis The time in the video when the video ended
     */
    public void trackVideoEnd(final long videoPlaybackPositionMillis) {
        tracker.put(AdEventKeys.VIDEO_END_POSITION, videoPlaybackPositionMillis).commit();
    }

    /**
     * Track a pause
     */
    public void trackPause() {
        trackElapsed(AdEventKeys.PAUSE_TIME);
    }

    /**
     * Track ad render, once
     */
    public void markRendered(final long renderedAt) {
        synchronized (lock) {
            if (renderedAtMillis < 1) {
                renderedAtMillis = renderedAt;

                tracker.put(AdEventKeys.RENDERED_AT, renderedAtMillis).commit();
            }
        }
    }

    /**
     * Track a resume
     */
    public void trackResume() {
        trackElapsed(AdEventKeys.RESUME_TIME);
    }

    /**
     * Track a stall
     */
    public void trackStall() {
        trackElapsed(AdEventKeys.STALL_TIME);
    }

    /**
     * Track an ad event
     */
    public void trackAdEvent() {
        tracker.record(AdEventKeys.AD_EVENT).commit();

    }
}
