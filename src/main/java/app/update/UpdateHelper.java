package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.AppContext;
import org.cloud.library.CloudConfig;

/**
 * App updates offered through two cloud attributes: the newest version code and the URL to get it
 * from. An update is offered when that code is above the app's own version code.
 */
public final class UpdateHelper {

    public static final String KEY_VERSION_CODE = "update_version_code";
    public static final String KEY_URL = "update_url";

    private static final AtomicBoolean checkedThisLaunch = new AtomicBoolean(false);

    private UpdateHelper() {
    }

    public static boolean canUpdate(Context context) {
        long newest;
        try {
            newest = Long.parseLong(CloudConfig.getAttributeValue(KEY_VERSION_CODE, "").trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (TextUtils.isEmpty(CloudConfig.getAttributeValue(KEY_URL, ""))) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long own = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
            return newest > own;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the update URL when a newer version is offered. */
    public static void checkUpdate(Context context) {
        if (!canUpdate(context)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CloudConfig.getAttributeValue(KEY_URL, "")));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no app can open the URL
        }
    }

    /** The check the main activity's start makes, once a launch. */
    public static void onMainActivityStart() {
        if (checkedThisLaunch.compareAndSet(false, true)) {
            checkUpdate(AppContext.getContext());
        }
    }
}
