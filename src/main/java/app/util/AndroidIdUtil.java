package app.util;

import android.content.Context;
import android.provider.Settings;

/** The device's Settings.Secure ANDROID_ID; "" when it cannot be read. */
public class AndroidIdUtil {
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
