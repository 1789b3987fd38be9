package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Feature switches the host app turns on in its manifest: {@code <meta-data
 * android:name="SylatecSDK_Switch_<id>" android:value="true" />} (true or 1 is on; absent is off).
 * Switch 1 turns on the OAID lookup reports (the I_S and O_S events of app.oaid.EventLogger).
 */
public class FeatureSwitch {
    static final String KEY_PREFIX = "SylatecSDK_Switch_";

    public static boolean isEnabled(Context context, int id) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(KEY_PREFIX + id);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
        } catch (Exception e) {
            return false;
        }
    }
}
