/*
 * Tracks whether the main page has been entered, in a preferences file named after the app
 * package. isFirstEnterMainPage returns true until enterMainPage stores false under the i_f_e_m_p
 * flag.
 */
package com.sylatec.library.util;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppContext;
import app.prefs.PreferenceHelper;

public class SharedPrefUtil {

    private static String preferencesName = "";

    /**
     * Builds the name on the first call and caches it. For example, package com.example.app gives
     * com.example.app_xmachbird.
     */
    public static String PREFERENCES_NAME(Context context) {
        String name = preferencesName;
        if (TextUtils.isEmpty(name)) {
            name = context.getPackageName() + "_xmachbird";
            preferencesName = name;
        }
        return name;
    }

    public static void enterMainPage() {
        Context context = AppContext.getContext();
        PreferenceHelper.putBoolean(context, PREFERENCES_NAME(context), "i_f_e_m_p", false);
    }

    public static boolean isFirstEnterMainPage() {
        Context context = AppContext.getContext();
        return PreferenceHelper.getBoolean(context, PREFERENCES_NAME(context), "i_f_e_m_p", true);
    }
}
