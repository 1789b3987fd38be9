/*
 * Turns a notification tap into a logged click event and then a hand-off to another screen.
 * onCreate reads the intent extras once and copies them into the event bundle. It then opens the
 * item's URL through open, falling back first to the configured official URL and then to the app's
 * launcher intent. finish() ends onCreate, so the activity does not stay open after the hand-off.
 */
package app.transfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.peltevio.sdk.push.PushSdk;

import app.notification.NotificationSdk;
import app.notificationconfig.NotificationConfig;

/**
 * Where a push notification's tap lands, with the extras PushNotifier.buildContentIntent put in:
 * logs the click, opens the item's URL (else the official URL, else the app's launcher) and
 * finishes.
 */
public class BaseTransferActivity extends Activity {
    private static final String TAG = "PushTransfer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("extra_uri");

        Bundle bundle = new Bundle();
        bundle.putString("name_s", "_push");
        bundle.putString("action_s", "click");
        bundle.putString("trigger_s", intent.getStringExtra("extra_id"));
        // A missing type extra is logged as "0"; prefixing the empty string turns the int into
        // text for the bundle.
        bundle.putString("type_s", "" + intent.getIntExtra("extra_arg2", 0));
        bundle.putString("url_s", url);
        bundle.putString("container_s", intent.getStringExtra("extra_arg3"));
        PushSdk.getAlexLogWatcher().log(67244405, bundle);

        // Only an empty or absent item URL falls back to the official URL. A null config leaves
        // url null, so open returns false and the launcher is tried.
        if (TextUtils.isEmpty(url)) {
            NotificationConfig config = NotificationSdk.getConfig();
            url = config != null ? config.getOfficialUrl() : null;
        }
        if (!open(url)) {
            Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launcher != null) {
                startActivity(launcher);
            }
        }
        finish();
    }

    /**
     * Returns false both for an empty URL and when no activity accepts the view intent or starting
     * it throws; either case lets onCreate fall back to the launcher.
     */
    private boolean open(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + url, e);
            return false;
        }
    }
}
