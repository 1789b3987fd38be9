package com.peltevio.sdk.push;

import android.text.TextUtils;

/**
 * Keeps the FCM token and, once started, passes each one on to the app's callbacks.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean started;
    private volatile String token;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Passes the token kept so far (the stored one PushBootstrap restored, or a newer one) on.
     */
    public void start() {
        started = true;
        String current = token;
        if (current != null) {
            PushCallbackRegistry.getInstance().dispatchToken(current);
        }
    }

    /**
     * Keeps the token; before start it is only kept, after start the callbacks hear of it.
     */
    public void updateToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        this.token = token;
        if (started) {
            PushCallbackRegistry.getInstance().dispatchToken(token);
        }
    }

    /**
     * @return the current token, null when none is known
     */
    public String getToken() {
        return token;
    }
}
