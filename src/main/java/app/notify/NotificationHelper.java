/*
 * Builds and posts a system notification from loose parameters. The two showNotification overloads
 * pick a big-picture or big-text style and pass showStyledNotification fixed values: no content
 * text, no actions, no delete intent, auto-cancel on and clearable. showStyledNotification fills a
 * NotificationCompat builder, applies the style, priority and defaults, registers the given
 * channel on Android O and later, and posts under an id drawn from RequestCodeGenerator.
 * areNotificationsEnabled reports whether the user allows notifications for the app.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.push.RequestCodeGenerator;

import java.util.ArrayList;

public class NotificationHelper {

    public static void showNotification(Context context, int type, Bitmap bigPicture, String bigContentTitle, String summaryText,
                                        int smallIcon, Bitmap largeIcon, String contentTitle,
                                        PendingIntent pendingIntent, String channelId, NotificationChannel channel, int urgent) {
        // In the big-picture variant the title is also used as the ticker and the summary as the
        // content info. The style is only applied when bigPicture is non-null.
        showStyledNotification(context, new NotificationCompat.BigPictureStyle(), type, bigPicture, bigContentTitle, summaryText, smallIcon, largeIcon, contentTitle, null,
                bigContentTitle, summaryText, true, null, pendingIntent, null, false, channelId, channel, urgent);
    }

    public static void showNotification(Context context, int type, String bigContentTitle, String summaryText, int smallIcon, Bitmap largeIcon,
                                        String contentTitle, PendingIntent pendingIntent, String channelId, NotificationChannel channel, int urgent) {
        // The big-text variant passes the same fixed arguments, but here the style is always set
        // on the builder, so the title and summary show when the notification is expanded.
        showStyledNotification(context, new NotificationCompat.BigTextStyle(), type, null, bigContentTitle, summaryText, smallIcon, largeIcon, contentTitle, null,
                bigContentTitle, summaryText, true, null, pendingIntent, null, false, channelId, channel, urgent);
    }

    public static void showStyledNotification(Context context, NotificationCompat.Style style, int type, Bitmap bigPicture, String bigContentTitle, String summaryText,
                                              int smallIcon, Bitmap largeIcon, String contentTitle, String contentText, String tickerText, String number,
                                              boolean autoCancel, ArrayList<NotificationAction> actions, PendingIntent pendingIntent,
                                              PendingIntent deletePendingIntent, boolean noClear, String channelId, NotificationChannel channel, int urgent) {
        // Channel registration and posting both happen inside the try block below, so failures
        // there are swallowed.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            /* pre-build */
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Only these two style classes are configured. Any other style object is never set on the
        // builder.
        if (style instanceof NotificationCompat.BigPictureStyle) {
            NotificationCompat.BigPictureStyle s = (NotificationCompat.BigPictureStyle) style;
            boolean hasBitmap = false;
            if (bigPicture != null) {
                // The picture also serves as the collapsed large icon. bigLargeIcon(null) hides
                // that icon in the expanded view, so the image is not shown twice.
                builder.setLargeIcon(bigPicture);
                s.bigPicture(bigPicture);
                s.bigLargeIcon((Bitmap) null);
                hasBitmap = true;
            }
            if (!TextUtils.isEmpty(bigContentTitle)) {
                s.setBigContentTitle(bigContentTitle);
            }
            if (!TextUtils.isEmpty(summaryText)) {
                s.setSummaryText(summaryText);
            }
            // Without a picture the style is skipped, which yields a plain notification rather
            // than an empty big-picture one.
            if (hasBitmap) {
                builder.setStyle(style);
            }
        } else if (style instanceof NotificationCompat.BigTextStyle) {
            NotificationCompat.BigTextStyle s = (NotificationCompat.BigTextStyle) style;
            if (!TextUtils.isEmpty(bigContentTitle)) {
                s.setBigContentTitle(bigContentTitle);
            }
            if (!TextUtils.isEmpty(summaryText)) {
                s.setSummaryText(summaryText);
            }
            builder.setStyle(style);
        }
        builder.setSmallIcon(smallIcon);
        // This runs after the style block, so a non-null largeIcon replaces the picture set as the
        // large icon above.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (!TextUtils.isEmpty(contentTitle)) {
            builder.setContentTitle(contentTitle);
        }
        if (!TextUtils.isEmpty(contentText)) {
            builder.setContentText(contentText);
        }
        if (!TextUtils.isEmpty(tickerText)) {
            builder.setTicker(tickerText);
        }
        if (!TextUtils.isEmpty(number)) {
            builder.setContentInfo(number);
        }
        builder.setAutoCancel(autoCancel);

        if (actions != null) {
            // Null entries in the action list are skipped rather than failing the build.
            for (NotificationAction action : actions)
                if (action != null)
                    builder.addAction(action.icon, action.title, action.intent);
        }

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        if (deletePendingIntent != null) {
            builder.setDeleteIntent(deletePendingIntent);
        }

        // From Lollipop up to but not including O, any urgent value other than PRIORITY_HIGH sets
        // maximum priority. For example, urgent 0 on API 24 gives PRIORITY_MAX, while urgent 1
        // (PRIORITY_HIGH) leaves the builder's default priority.
        if (urgent != Notification.PRIORITY_HIGH && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setPriority(NotificationCompat.PRIORITY_MAX);
        /* build */
        Notification notification = builder
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        // Any exception from the flag, channel or notify steps is caught, so the notification may
        // simply not appear.
        try {
            if (noClear) {
                // The flag is set on the built object, after build(), so the user cannot swipe the
                // notification away.
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            // On O and later the channel's importance is raised to high and it is registered
            // before posting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel.setShowBadge(true);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            // Each post takes a fresh id from the counter plus type. For example, counter 5 and
            // type 2 advance the counter to 6 and give id 8, so notifications do not replace one
            // another.
            notificationManager.notify(RequestCodeGenerator.nextRequestCode(type), notification);
        } catch (Exception e) {
            /* ignore */
        }
    }
    public static boolean areNotificationsEnabled(Context context) {
        // This reflects the app-level setting, not individual channels.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }
}
