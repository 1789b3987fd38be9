/*
 * Picks a country code from the best source available and normalizes it so callers such as
 * RegionUtils can compare it directly.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public final class CountryCodeHelper {

    private CountryCodeHelper() {
    }

    /** The SIM's country, else the network's, else the locale's; upper case ("" when none). */
    public static String getCountryCode(Context context) {
        String code = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                code = tm.getSimCountryIso();
                if (TextUtils.isEmpty(code)) {
                    code = tm.getNetworkCountryIso();
                }
            } catch (RuntimeException ignored) {
                code = null;
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language, so "cn" becomes
        // "CN" on every device.
        return code == null ? "" : code.toUpperCase(Locale.US);
    }
}
