package com.peltevio.sdk.ui.ui;

import android.app.Activity;

/**
 * Names the activity a push notification's tap opens.
 */
public class PushUi {
    public static Class<? extends Activity> getActivityClass() {
        return PushTransferActivity.class;
    }
}
