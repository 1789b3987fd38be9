/*
 * Reads and writes single booleans in a named private SharedPreferences file; apply() queues the
 * disk write in the background, while later reads see the new value at once.
 */
package app.prefs;

import android.content.Context;

public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
