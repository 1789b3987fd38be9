package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContext;

/**
 * The push part's key-value store (the FCM tokens, the last server time).
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "push_prefs";

    public static void putString(String key, String value) {
        prefs(AppContext.getContext()).edit().putString(key, value).apply();
    }

    /**
     * @return the stored value, null when none was stored
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
