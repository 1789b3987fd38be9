package com.peltevio.sdk.push;

import com.peltevio.sdk.push.model.PushMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback.PushCallback;

/**
 * The app's push callbacks. Once started, a callback registered later is given the current token
 * at once, so it does not wait for the next token change.
 */
public class PushCallbackRegistry {
    private static final PushCallbackRegistry INSTANCE = new PushCallbackRegistry();

    private final List<PushCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean started;

    public static PushCallbackRegistry getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }

    public void register(PushCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        String token = PushManager.getInstance().getToken();
        if (started && token != null) {
            callback.onTokenUpdated(token);
        }
    }

    void dispatchToken(String token) {
        for (PushCallback callback : callbacks) {
            callback.onTokenUpdated(token);
        }
    }

    void dispatchMessage(PushMessage message) {
        for (PushCallback callback : callbacks) {
            callback.onMessageReceived(message);
        }
    }
}
