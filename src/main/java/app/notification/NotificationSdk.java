package app.notification;

import android.app.Application;

import app.notificationconfig.NotificationConfig;
import app.notifyconfig.NotifyResourcesRegistry;
import app.plugin.NotificationPlugin;

/**
 * Keeps the app's notification config and registers its plugin.
 */
public class NotificationSdk {
    private static volatile NotificationConfig config;

    public static void init(Application application, NotificationConfig config) {
        NotificationSdk.config = config;
        NotificationPlugin plugin = config.getPlugin();
        if (plugin != null) {
            NotifyResourcesRegistry.register(plugin);
        }
    }

    /**
     * @return the config given to init, null before init
     */
    public static NotificationConfig getConfig() {
        return config;
    }
}
