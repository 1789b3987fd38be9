package app.notifyconfig;

import app.notify.NotificationResources;

/**
 * Supplies the icons and channel of a push notification by push type; null means the defaults.
 */
public interface NotifyResourcesProvider {
    NotificationResources getNotifyResources(int type);
}
