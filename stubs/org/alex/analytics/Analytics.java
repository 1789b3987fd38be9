// Stand-in for the analytics service (an outside SDK). init keeps the app's server config; every
// event a logger gets is written to logcat (tag "Analytics") with its logger name, event id, every
// bundle field and the active experiment names, and the status bundle is written once collected.
// Nothing is sent anywhere.
package org.alex.analytics;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import app.hooks.ExperimentHooks;

import java.util.TreeSet;

public final class Analytics {

    public static final String TAG = "Analytics";

    public interface StatusCollector {
        void onCollectStatus(Bundle event);
    }

    private static volatile AnalyticsServerConfig serverConfig;
    private static volatile StatusCollector statusCollector;
    private static boolean statusWritten;

    private Analytics() {
    }

    public static void init(Application application, Class<? extends AnalyticsServerConfig> configClass) {
        try {
            serverConfig = configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create server config " + configClass.getName(), e);
        }
        Log.i(TAG, "init " + application.getPackageName() + " server=" + serverConfig.getServerUrl()
                + " ad_server=" + serverConfig.getAdvertisementServerUrl());
    }

    public static void setStatusCollector(StatusCollector collector) {
        synchronized (Analytics.class) {
            statusCollector = collector;
            statusWritten = false;
        }
    }

    static void write(String loggerName, int eventId, Bundle params) {
        writeStatusOnce();
        StringBuilder sb = new StringBuilder();
        sb.append(loggerName).append(' ').append(eventId).append(' ').append(fields(params));
        ExperimentHooks.NameSource source = ExperimentHooks.getNameSource();
        if (source != null) {
            String names = source.getName();
            if (names != null) {
                sb.append(" experiments=").append(names);
            }
        }
        Log.i(TAG, sb.toString());
    }

    /** The status bundle goes with the first event after a collector is set. */
    private static void writeStatusOnce() {
        StatusCollector collector;
        synchronized (Analytics.class) {
            collector = statusCollector;
            if (collector == null || statusWritten) {
                return;
            }
            statusWritten = true;
        }
        Bundle status = new Bundle();
        collector.onCollectStatus(status);
        Log.i(TAG, "status " + fields(status));
    }

    private static String fields(Bundle params) {
        StringBuilder sb = new StringBuilder("{");
        if (params != null) {
            boolean first = true;
            for (String key : new TreeSet<>(params.keySet())) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(params.get(key));
            }
        }
        return sb.append('}').toString();
    }
}
