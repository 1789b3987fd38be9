package com.peltevio.sdk.push;

import com.peltevio.sdk.push.model.PushMessage;

/**
 * The message side: once started (PushSdk initialized), each handled message goes on to the app's
 * callbacks. Before that the notifications are still shown, but no callback hears of them.
 */
public class PushModule {
    private static final PushModule INSTANCE = new PushModule();

    private volatile boolean started;

    public static PushModule getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }

    public void onMessage(PushMessage message) {
        if (started) {
            PushCallbackRegistry.getInstance().dispatchMessage(message);
        }
    }
}
