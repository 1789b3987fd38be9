// Stand-in for the ad SDK's platform-version helper (an outside SDK): f() tells whether the
// platform has multi-window mode (Android 7.0, API 24, and later).
package com.applovin.impl.sdk.utils;

import android.os.Build;

public final class g {

    private g() {
    }

    public static boolean f() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
