// Stand-in for the ad SDK's logger (an outside SDK): writes each line to logcat under the SDK's
// tag, prefixed with the caller's tag: b debug, c info, d warning, e error.
package com.applovin.impl.sdk;

import android.util.Log;

public class s {

    private static final String TAG = "AppLovinSdk";

    public void b(final String tag, final String message) {
        Log.d(TAG, "[" + tag + "] " + message);
    }

    public void b(final String tag, final String message, final Throwable error) {
        Log.d(TAG, "[" + tag + "] " + message, error);
    }

    public void c(final String tag, final String message) {
        Log.i(TAG, "[" + tag + "] " + message);
    }

    public void d(final String tag, final String message) {
        Log.w(TAG, "[" + tag + "] " + message);
    }

    public void e(final String tag, final String message) {
        Log.e(TAG, "[" + tag + "] " + message);
    }
}
