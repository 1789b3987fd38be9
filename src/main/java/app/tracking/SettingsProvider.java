package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored stat values, kept in shared preferences under the StatType names (0 until one
 * is stored).
 */
public class SettingsProvider {

    private final SharedPreferences prefs;

    public SettingsProvider(final Context context) {
        this.prefs = context.getSharedPreferences("app.tracking.settings", Context.MODE_PRIVATE);
    }

    public long getLong(final StatType type) {
        return prefs.getLong(type.name(), 0L);
    }

    public void put(final StatType type, final long value) {
        prefs.edit().putLong(type.name(), value).apply();
    }
}
