package app.util;

import android.content.Context;

/** Whether the device is in mainland China, by the country CountryCodeHelper finds (SIM, network, locale). */
public class RegionUtils {
    public static boolean isChinaRegion(Context context) {
        return "CN".equalsIgnoreCase(CountryCodeHelper.getCountryCode(context));
    }
}
