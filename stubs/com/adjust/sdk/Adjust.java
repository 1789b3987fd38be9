// Stand-in for the Adjust attribution SDK: it writes what it is given (the config, session
// parameters, each tracked event, resume and pause) to logcat under the tag "Adjust" and sends
// nothing. As in the service, nothing starts without an app token, and events and lifecycle calls
// before a started onCreate are dropped with an error.
package com.adjust.sdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Adjust {
    static final String TAG = "Adjust";
    private static final Map<String, String> sessionParameters = new LinkedHashMap<>();
    private static boolean started;

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionParameters.put(key, value);
        Log.i(TAG, "session callback parameter " + key + "=" + value);
    }

    public static synchronized void onCreate(AdjustConfig config) {
        if (config == null || TextUtils.isEmpty(config.appToken)) {
            Log.e(TAG, "missing app token, not started");
            return;
        }
        started = true;
        Log.i(TAG, "onCreate " + config + " sessionParameters=" + sessionParameters);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (!started) {
            Log.e(TAG, "not started, event dropped: " + event);
            return;
        }
        Log.i(TAG, "trackEvent " + event);
    }

    public static synchronized void onResume() {
        Log.println(started ? Log.INFO : Log.ERROR, TAG, started ? "onResume" : "not started, onResume dropped");
    }

    public static synchronized void onPause() {
        Log.println(started ? Log.INFO : Log.ERROR, TAG, started ? "onPause" : "not started, onPause dropped");
    }
}
