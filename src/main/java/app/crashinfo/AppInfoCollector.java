/*
 * Adds the app's version name, version code and target SDK to the report's "app" section, read
 * from PackageManager for this package.
 */
package app.crashinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.crash.CrashInfo;

/**
 * Fills the report's "app" section from the installed package: its version and target SDK.
 */
public class AppInfoCollector {

    private final Context context;

    public AppInfoCollector(final Context context) {
        this.context = context;
    }

    public void collect(final CrashInfo info, final Thread thread, final Throwable error) throws PackageManager.NameNotFoundException {
        // A NameNotFoundException is not caught here; it goes to the caller.
        final PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.put("app", "version_name", pkg.versionName);
        info.put("app", "version_code", pkg.versionCode);
        // An empty string stands in for the target SDK when the package info has no
        // ApplicationInfo.
        info.put("app", "target_sdk", pkg.applicationInfo == null ? "" : pkg.applicationInfo.targetSdkVersion);
    }
}
