/*
 * Icon, title and intent of one button added to a notification.
 */
package app.notify;

import android.app.PendingIntent;

class NotificationAction {
    public int icon;
    public CharSequence title;
    public PendingIntent intent;
}
