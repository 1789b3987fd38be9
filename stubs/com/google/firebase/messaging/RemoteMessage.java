// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging): one downstream
// message read from the extras FCM delivers it in.
// Keys: "google.message_id", "google.sent_time" (ms), "gcm.notification.<field>" for the
// notification payload; every other string extra that does not start with "google." or "gcm."
// and is not "from" is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data payload. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from")) {
                    map.put(key, (String) value);
                }
            }
            data = map;
        }
        return data;
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    /** When the server sent the message, 0 when unknown. */
    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }

    /** The notification payload's fields, null for a data-only message. */
    public Map<String, String> getNotification() {
        Map<String, String> notification = null;
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                if (notification == null) {
                    notification = new HashMap<>();
                }
                notification.put(key.substring(NOTIFICATION_PREFIX.length()), bundle.getString(key));
            }
        }
        return notification;
    }
}
