/*
 * Resolves endpoint URLs and other settings by key. get first asks the Configuration built in init
 * and returns its value when that value is non-null. Otherwise it falls back to a built-in default
 * for the eleven known keys, and for any other key it logs an error and returns an empty string.
 * init must run before get, because get dereferences the static configuration field without a null
 * check.
 */
package com.sylatec.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

public class Configurations {

    /**
     * These names double as case labels in get, so each must remain a compile-time constant whose
     * value matches the key its default is looked up by.
     */
    public static final String ALEX_URL = "ALEX_URL";
    public static final String ALEX_ADVERTISEMENT_URL = "ALEX_ADVERTISEMENT_URL";

    public static final String CLOUD_ATTRIBUTE_URL = "CLOUD_ATTRIBUTE_URL";
    public static final String CLOUD_FILE_URL = "CLOUD_FILE_URL";

    public static final String ODIN_DEVICE_STABLE_URL = "ODIN_DEVICE_STABLE_URL";
    public static final String ODIN_DEVICE_DYNAMIC_URL = "ODIN_DEVICE_DYNAMIC_URL";
    public static final String ODIN_USER_URL = "ODIN_USER_URL";

    public static final String HERA_URL = "HERA_URL";

    public static final String GDPR_REPORT_URL = "GDPR_REPORT_URL";

    public static final String REG_URL = "REG_URL";
    public static final String REG_USERTAG_URL = "REG_USERTAG_URL";

    /**
     * A Context-backed object is held statically, hence the lint suppression. Calling init again
     * replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Configuration configuration;

    public static void init(Context context) {
        configuration = new Configuration(context);
    }

    public static String get(String key) {
        String value = configuration.get(key);
        // A non-null value from the configuration overrides the built-in default, even when it is
        // an empty string.
        if (value != null) {
            return value;
        }
        switch (key) {
            case ALEX_URL:
                return "https://analytics-statistics.sdkvendor.example/v5/r/w";
            case ALEX_ADVERTISEMENT_URL:
                return "https://analytics-track.sdkvendor.example/v5/s/w";
            case CLOUD_ATTRIBUTE_URL:
                return "https://analytics-update.sdkvendor.example/v6/c/u";
            case CLOUD_FILE_URL:
                return "https://analytics-update.sdkvendor.example/v6/f/u";
            case ODIN_DEVICE_STABLE_URL:
                return "https://analytics-suser.sdkvendor.example/v4/ds/w";
            case ODIN_DEVICE_DYNAMIC_URL:
                return "https://analytics-suser.sdkvendor.example/v4/dd/w";
            case ODIN_USER_URL:
                return "https://analytics-suser.sdkvendor.example/v4/u/w";
            case HERA_URL:
                return "https://c1.sdkvendor.example/report_v2.php";
            case GDPR_REPORT_URL:
                return "https://analytics-pri-api.sdkvendor.example";
            case REG_URL:
                return "https://r.sdkvendor.example";
            case REG_USERTAG_URL:
                return "https://analytics-update.sdkvendor.example";
            // Unknown keys get an empty string rather than null, so callers need no null check but
            // must treat an empty result as missing.
            default:
                Log.e("VendorSDK", "get: configuration value is null , key[" + key + "]");
                return "";
        }
    }
}
