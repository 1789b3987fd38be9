package app.settings;

/**
 * A setting the SDK reads (l.a(key)): its name and the value used when none is set. The SDK takes
 * the value from the app's manifest meta-data under the name.
 */
public final class SettingKeys<T> {

    /** How long a task's request may take to connect, and again to read, in milliseconds. */
    public static final SettingKeys<Integer> TASK_TIMEOUT_MILLIS = new SettingKeys<Integer>("task_timeout_millis", Integer.class, 30000);

    /** The URL tasks post their payload to; none by default. */
    public static final SettingKeys<String> TASK_ENDPOINT = new SettingKeys<String>("task_endpoint", String.class, null);

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    private SettingKeys(final String name, final Class<T> type, final T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
