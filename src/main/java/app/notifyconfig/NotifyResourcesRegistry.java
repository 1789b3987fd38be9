package app.notifyconfig;

/**
 * Holds the one provider PushNotifier asks for notification resources (null: defaults).
 */
public class NotifyResourcesRegistry {
    private static volatile NotifyResourcesProvider provider;

    public static void register(NotifyResourcesProvider provider) {
        NotifyResourcesRegistry.provider = provider;
    }

    public static NotifyResourcesProvider getProvider() {
        return provider;
    }
}
