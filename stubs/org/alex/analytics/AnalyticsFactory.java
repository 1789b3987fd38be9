// Stand-in for the analytics service's logger factory (an outside SDK): one logger per name, each
// writing the events it gets to logcat through Analytics. It sends nothing.
package org.alex.analytics;

import app.analytics.EventLogger;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsFactory {

    private static final Map<String, EventLogger> LOGGERS = new HashMap<>();

    private AnalyticsFactory() {
    }

    public static synchronized EventLogger getLogger(final String name) {
        EventLogger logger = LOGGERS.get(name);
        if (logger == null) {
            logger = (eventId, params) -> Analytics.write(name, eventId, params);
            LOGGERS.put(name, logger);
        }
        return logger;
    }
}
