/*
 * Per-type icons and channel used to build a push notification.
 */
package app.notify;

import android.app.NotificationChannel;

public class NotificationResources {
    public int iconResId;
    public int largeIconResId;
    public String channelId;
    public NotificationChannel channel;
}
