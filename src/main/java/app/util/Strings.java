/*
 * Builds a User-Agent header value from the package, the app version and the device build fields.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 字符串工具。
 */
public class Strings {

    /**
     * "package/versionName (Linux; Android release; model Build/id)"; characters a header cannot
     * carry (outside printable ASCII) become '_'.
     */
    public static String getUserAgent(Context context) {
        // "0" is used when the package lookup fails or the version name is null.
        String version = "0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (Exception ignore) {
        }
        String agent = context.getPackageName() + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        StringBuilder out = new StringBuilder(agent.length());
        for (int i = 0; i < agent.length(); i++) {
            char c = agent.charAt(i);
            // The range 0x20 to 0x7e keeps space through tilde. For example, a tab (0x09) or 'é'
            // (0xe9) becomes '_', and the length stays unchanged.
            out.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return out.toString();
    }
}
