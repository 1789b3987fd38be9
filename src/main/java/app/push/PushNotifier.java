/*
 * Turns an incoming push item into a system notification. handlePush logs an event when
 * notifications are enabled, then routes on the item's display type. Type 1 loads the image and
 * icon URLs first and shows the notification once they arrive, type 2 shows a text notification at
 * once, and type 3 or any other value shows nothing. Both showing paths take icons and channel
 * from the registered provider, falling back to defaults. They also attach a content intent that
 * opens the push UI activity with the item's fields as extras.
 */
package app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.core.AppContext;
import app.notify.NotificationHelper;
import app.notify.NotificationResources;
import app.notifyconfig.NotifyResourcesProvider;
import app.notifyconfig.NotifyResourcesRegistry;

import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.model.PushItem;
import com.peltevio.sdk.push.model.PushMessage;
import com.peltevio.sdk.ui.ui.PushUi;

public class PushNotifier {
    /**
     * Main PUSH handler.
     */
    public static boolean handlePush(final Context context, final PushMessage message, final PushItem pushItem, final String trigger, final String container) {
        // The event is logged only when the user allows notifications, but a notification is still
        // attempted either way.
        if (NotificationHelper.areNotificationsEnabled(context)) {
            Bundle bundle = new Bundle();
            bundle.putString("name_s", "_push");
            bundle.putString("action_s", "are_notifications_enabled");
            bundle.putString("trigger_s", trigger);
            bundle.putString("type_s", "" + pushItem.getType());
            bundle.putString("url_s", pushItem.getUrl());
            bundle.putString("container_s", container);
            PushSdk.getAlexLogWatcher().log(67244405, bundle);
        }
        int pushKind = pushItem.getDisplayType();
        if (pushKind == 1) {
            showWithImage(context, message, pushItem, trigger, container);
        } else if (pushKind == 2) {
            showPlainNotification(context, message, pushItem, trigger, container);
        } else if (pushKind == 3) {
            handleNoAction();
        }
        // The push is reported as handled for every display type, including 3 and unknown values,
        // and before the asynchronous image path has shown anything.
        return true;
    }

    /**
     * Display type 3 shows nothing.
     */
    private static void handleNoAction() {
        /* Do nothing. */
    }

    /**
     * The general intent to be fired when notification is opened
     */
    public static PendingIntent buildContentIntent(final Context context, final PushMessage message, final PushItem pushItem
            , final String trigger, final String container) {
        // PushUi supplies the activity that opens when the notification is tapped.
        Intent intent = new Intent(context, PushUi.getActivityClass());
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", trigger);
        bundle.putString("extra_arg1", pushItem.getTitle());
        bundle.putInt("extra_arg2", pushItem.getType());
        bundle.putString("extra_uri", pushItem.getUrl());
        bundle.putString("extra_arg3", container);
        bundle.putParcelable("extra_arg4", message);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK makes
        // the opened activity the only one in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Only on KitKat is the previous matching PendingIntent cancelled and replaced instead of
        // updated in place.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        // Each call draws a new request code with type 0. This keeps PendingIntents for different
        // pushes distinct, so FLAG_UPDATE_CURRENT does not overwrite an earlier push's extras.
        return PendingIntent.getActivity(context, RequestCodeGenerator.nextRequestCode(0),
            intent, flag);
    }

    /**
     * This is the fallback when no provider is registered or the provider returns null for the
     * type. largeIconResId stays 0, and the channel fields are filled only on O and later.
     */
    private static NotificationResources createDefaultResources() {
        NotificationResources resources = new NotificationResources();
        resources.iconResId = AppContext.getNotificationIconResId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            resources.channelId = "_push";
            // The channel is created with default importance, and NotificationHelper raises it to
            // high before registering it.
            NotificationChannel channel = new NotificationChannel(resources.channelId, "PUSH reminder", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Prompt for updated");
            resources.channel = channel;
        }
        return resources;
    }

    private static void showNotification(final Context context, final PushMessage message, final PushItem pushItem, final String trigger,
                                         final Bitmap bigPicture, final Bitmap largeIcon, final String container) {
        String bigContentTitle = pushItem.getTitle();
        String summaryText = pushItem.getSummary();
        String bigText = pushItem.getContent();
        // The full content is the body text. When it is empty or null, the summary is used
        // instead.
        if (TextUtils.isEmpty(bigText)) bigText = summaryText;
        int type = pushItem.getType();
        // A null from either the registry or the provider falls back to the default resources
        // below.
        NotifyResourcesProvider resCreator = NotifyResourcesRegistry.getProvider();
        NotificationResources resources = null;
        if (resCreator != null) {
            resources = resCreator.getNotifyResources(type);
        }
        if (resources == null) {
            resources = createDefaultResources();
        }
        NotificationChannel channel = null;
        String channelId = null;
        // Below O the channel values are left null and the resources' channel is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = resources.channelId;
            channel = resources.channel;
        }
        int smallIcon = resources.iconResId;
        Bitmap _largeIcon;
        // The large icon is resolved only when there is no big picture. It is the loaded icon if
        // present, else the configured resource, else the app's own icon.
        if (bigPicture == null) {
            if (largeIcon == null) {
                if (resources.largeIconResId != 0) {
                    _largeIcon = BitmapFactory.decodeResource(context.getResources(), resources.largeIconResId);
                } else {
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                        Drawable icon = applicationInfo.loadIcon(packageManager);
                        // The cast fails for icons that are not bitmap drawables. The catch then
                        // falls back to largeIcon, which is null on this branch, so no large icon
                        // is set.
                        _largeIcon = ((BitmapDrawable) icon).getBitmap();
                    } catch (Exception e) {
                        e.printStackTrace();
                        _largeIcon = largeIcon;
                    }
                }
            } else {
                _largeIcon = largeIcon;
            }
            // Text style is used here, with the title also as the content title and bigText passed
            // as the summary.
            NotificationHelper.showNotification(context, type, bigContentTitle, bigText,
                    smallIcon, _largeIcon, bigContentTitle, buildContentIntent(context, message, pushItem, trigger, container),
                    channelId, channel, pushItem.getPriority());
        } else {
            // Picture style passes the loaded largeIcon as-is, possibly null. When it is non-null,
            // the helper uses it in place of the picture as the collapsed large icon.
            NotificationHelper.showNotification(context, type, bigPicture, bigContentTitle,
                    bigText, smallIcon, largeIcon,
                    bigContentTitle, buildContentIntent(context, message, pushItem, trigger, container),
                    channelId, channel, pushItem.getPriority());
        }
    }

    /**
     * Both URLs are fetched before showing. If the main image fails, bigPicture arrives null, so
     * showNotification falls back to the text-style path.
     */
    private static void showWithImage(final Context context, final PushMessage message, final PushItem pushItem, final String trigger, final String container) {
        // Load the images before the notification is shown
        ImageLoader.loadImages(context, pushItem.getImageUrl(), pushItem.getIconUrl(), new ImageLoader.BitmapCallback() {
            @Override
            public void onImagesLoaded(Bitmap bigPicture, Bitmap largeIcon) {
                showNotification(context, message, pushItem, trigger, bigPicture, largeIcon, container);
            }
        });
    }

    /**
     * This shows the notification immediately with no network loads. It uses the item's content
     * directly, with no fallback to the summary.
     */
    private static void showPlainNotification(Context context, PushMessage message, PushItem pushItem, String trigger, String container) {
        int type = pushItem.getType();
        NotifyResourcesProvider resCreator = NotifyResourcesRegistry.getProvider();
        NotificationResources resources = null;
        if (resCreator != null) {
            resources = resCreator.getNotifyResources(type);
        }
        if (resources == null) {
            resources = createDefaultResources();
        }
        int smallIcon = resources.iconResId;
        // Unlike the image path, there is no fallback to the app icon here. If decodeResource
        // cannot decode the id, for example the default 0, it returns null and no large icon is
        // set.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resources.largeIconResId);
        String channelId = null;
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = resources.channelId;
            channel = resources.channel;
        }
        String bigContentTitle = pushItem.getTitle();
        NotificationHelper.showNotification(context, type, bigContentTitle, pushItem.getContent(), smallIcon, largeIcon,
                bigContentTitle, buildContentIntent(context, message, pushItem, trigger, container),
                channelId, channel, pushItem.getPriority());
    }
}
