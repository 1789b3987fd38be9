package app.plugin;

import app.notifyconfig.NotifyResourcesProvider;

/**
 * The app's notification resources; NotificationSdk.init registers it with NotifyResourcesRegistry.
 */
public abstract class NotificationPlugin implements NotifyResourcesProvider {
}
