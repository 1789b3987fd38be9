package app.callback;

import com.peltevio.sdk.push.model.PushMessage;

/**
 * What the app registers through PushSdk.registerCallback to hear of the push token and messages.
 */
public interface PushCallback {
    /**
     * The current FCM token: the stored one when push starts, then each new one.
     */
    void onTokenUpdated(String token);

    /**
     * A push message that was received and handled (its notifications shown).
     */
    void onMessageReceived(PushMessage message);
}
