package app.analytics;

import android.os.Bundle;

/** Takes the SDK's numbered events; AnalyticsFactory.getLogger(name) hands one out per name. */
public interface EventLogger {
    void logEvent(int eventId, Bundle params);
}
