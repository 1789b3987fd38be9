package app.notificationconfig;

import app.plugin.NotificationPlugin;

/**
 * What the app hands to NotificationSdk: the small icon, the URL a push without its own URL
 * opens, and an optional plugin for per-type resources.
 */
public abstract class NotificationConfig {

    public abstract int getNotificationIconRes();

    public abstract String getOfficialUrl();

    /**
     * @return the plugin to register, or null for the default resources
     */
    protected abstract NotificationPlugin createPlugin();

    /**
     * Lets NotificationSdk reach createPlugin() from its own package.
     */
    public final NotificationPlugin getPlugin() {
        return createPlugin();
    }
}
