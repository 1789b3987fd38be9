/*
 * Starts the Adjust SDK in the app's main process. It uses an app token and an optional default
 * tracker, and falls back to values from the manifest meta-data when no token is given.
 * startWithToken filters by process and resolves the tokens. startSdk then runs the preInit and
 * initOaid hooks, builds the config, adds the session parameter, starts the SDK and installs
 * lifecycle callbacks that forward activity resume and pause to Adjust. Subclasses change
 * behaviour only through the three protected hooks. isActive decides whether every resume and
 * pause is forwarded or only those after a warm-up count.
 */
package app.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.core.AppContext;
import app.util.ProcessUtils;
import app.util.RegionUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.oaid.AdjustOaid;

import java.util.HashMap;

class AdjustInitializer {
    private boolean initialized = false;

    /**
     * Returns an empty map when the package lookup fails or the application has no meta-data, so
     * both get calls in startWithToken then yield null. A bundle that is present but lacks a key
     * yields an empty string for that key instead.
     */
    private HashMap<String, String> readMetaData() {
        HashMap<String, String> map = new HashMap<>(4);
        try {
            Context context = AppContext.getContext();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                Bundle bundle = packageInfo.applicationInfo.metaData;
                if (bundle != null) {
                    map.put("com.adjustX.sdk.appToken", bundle.getString("com.adjustX.sdk.appToken", ""));
                    map.put("com.adjustX.sdk.trackerToken", bundle.getString("com.adjustX.sdk.trackerToken", ""));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return map;
    }

    void startWithToken(String appToken) {
        String processName = ProcessUtils.getCurrentProcessName();
        // Only the process whose name equals the package name, ignoring case, starts the SDK; any
        // other process returns without doing anything.
        if (processName.equalsIgnoreCase(AppContext.getContext().getPackageName())) {
            HashMap<String, String> metaData = readMetaData();
            String token = appToken;
            // A non-empty token passed in wins; a null or empty one falls back to the manifest
            // value.
            if (TextUtils.isEmpty(token)) {
                token = metaData.get("com.adjustX.sdk.appToken");
            }
            // isSandbox is passed as false here, so this path always starts in the production
            // environment.
            startSdk(token, metaData.get("com.adjustX.sdk.trackerToken"), false);
        }
    }

    void startSdk(String appToken, String tracker, boolean isSandbox) {
        String env = isSandbox ? "sandbox" : "production";
        // Both hooks run before the config is built, so whatever they set up already exists when
        // Adjust.onCreate runs.
        preInit();
        initOaid();
        AdjustConfig adjustConfig = new AdjustConfig(AppContext.getContext(), appToken, env);
        adjustConfig.setDelayStart(8.0d);
        adjustConfig.setSendInBackground(true);
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                Log.i("adjW", "adjust success  cam=" + adjustAttribution.campaign + ";adId=" + adjustAttribution.adid);
            }
        });
        // A null or empty tracker leaves the default tracker unset.
        if (!TextUtils.isEmpty(tracker)) {
            adjustConfig.setDefaultTracker(tracker);
        }
        if (RegionUtils.isChinaRegion(AppContext.getContext())) {
            adjustConfig.setUrlStrategy("url_strategy_china");
        }
        // Added before onCreate so the parameter is already in place for the first session the SDK
        // tracks.
        Adjust.addSessionCallbackParameter("xclient_id", AppContext.getClientId());
        Adjust.onCreate(adjustConfig);
        // Each startSdk call registers another callbacks object. Only resume and pause do any
        // work; the other callbacks are empty.
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Adjust is only told about pause/resume once this reaches 8
            private int callCount = 1;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The base isActive returns true, which pins the count at 8 so every resume is
                // forwarded. When it returns false, each resume or pause adds one. Starting from
                // 1, the seventh such event brings the count to 8 and is the first one forwarded.
                // The count is only ever incremented or set to 8, so once it reaches 8 it stays
                // forwarded.
                if (AdjustInitializer.this.isActive()) {
                    this.callCount = 8;
                } else {
                    this.callCount++;
                }
                if (this.callCount >= 8) {
                    Adjust.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Shares callCount with onActivityResumed, so pauses and resumes together advance
                // the same warm-up count.
                if (AdjustInitializer.this.isActive()) {
                    this.callCount = 8;
                } else {
                    this.callCount++;
                }
                if (this.callCount >= 8) {
                    Adjust.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    protected void preInit() {
    }

    /**
     * Returning true skips the warm-up count in the lifecycle callbacks.
     */
    protected boolean isActive() {
        return true;
    }

    /**
     * Called by startSdk before the AdjustConfig is created.
     */
    protected void initOaid() {
        AdjustOaid.readOaid(AppContext.getContext());
    }
}
