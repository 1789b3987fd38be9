// Stand-in for the ad SDK's screen helper (an outside SDK): whether the context's window is
// fullscreen (only an activity has a window; any other context gives false).
package com.applovin.impl.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public final class h {

    private h() {
    }

    public static boolean a(final Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        final int flags = ((Activity) context).getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
