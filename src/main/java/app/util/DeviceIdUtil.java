package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/** A device id made on first use and kept in preferences, so it is the same on every launch. */
public class DeviceIdUtil {
    private static final String PREFS_NAME = "sylatec_device";
    private static final String KEY_DEVICE_ID = "device_id";
    private static String deviceId;

    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String saved = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(saved)) {
                saved = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, saved).commit();
            }
            deviceId = saved;
        }
        return deviceId;
    }
}
