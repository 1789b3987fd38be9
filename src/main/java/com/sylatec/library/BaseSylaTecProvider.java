/*
 * Runs the SDK's one-time startup on the first call to init, in a fixed order. It sets up the app
 * context and configuration store, then core, cloud, activation, analytics, Odin, notification,
 * platform and push services, with empty protected hooks in between for subclasses. Activity
 * lifecycle callbacks then track the resumed activity and the number of started activities in
 * static fields. Each time that count rises from zero, device activation runs again. Every call to
 * init, including repeats, applies the debug tag and broadcasts an init-completed intent.
 */
package com.sylatec.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.activation.Activation;
import app.activation.ActivationCallback;
import app.activation.ActivationConfig;
import app.codec.StringCodec;
import app.core.AppContext;
import app.launcher.ModelLauncher;
import app.notification.NotificationSdk;
import app.notificationconfig.NotificationConfig;
import app.plugin.NotificationPlugin;

import com.sylatec.library.util.Configurations;
import com.sylatec.library.util.PushInitor;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.alex.analytics.Analytics;
import org.cloud.library.CloudSync;
import org.cloud.library.CloudSyncConfig;
import org.homeplanet.coreservice.CoreServiceProvider;
import org.odin.Odin;

public class BaseSylaTecProvider {


    /**
     * Set in init from the manifest's debuggable flag and false until then; the activation toast,
     * the debug tag and app-key logging all depend on it.
     */
    public static boolean appDebuggable = false;
    /**
     * Number of activities started but not yet stopped; a change from 0 to 1 marks the app coming
     * to the foreground.
     */
    public static int activityCount = 0;
    /**
     * When true, the first foreground start also fires onEvent("MainActivityStart"); init also
     * logs its value.
     */
    static boolean mainActivityStartEnabled;
    /**
     * Cleared on pause only if the paused activity is still the current one. If A is resumed, then
     * B is resumed, a late pause of A leaves B in place.
     */
    static Activity currentActivity;
    /**
     * Guards the setup body so it runs at most once per provider instance, even if callers race.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Both URLs are read from Configurations on each request, so Configurations.init must already
     * have run; init does this before calling here.
     */
    private void initCloudServices() {
        CloudSync.init(new CloudSyncConfig() {
            @Override
            public String getAttributeSyncUrl() {
                return Configurations.get("CLOUD_ATTRIBUTE_URL");
            }

            @Override
            public String getFileSyncUrl() {
                return Configurations.get("CLOUD_FILE_URL");
            }
        });
    }

    /**
     * Must run after appDebuggable is computed, or the debug-only check below is never registered.
     * The activation config itself is set in every build.
     */
    private void initActivationService() {
        if (appDebuggable) {
            Activation.setActivationCallback(new ActivationCallback() {
                @Override
                public void onActivateSuccess(boolean activated) {
                    // check app key
                    Handler handler = new Handler(Looper.getMainLooper());

                    // Posted to the main looper because a Toast needs a thread with a Looper, and
                    // the activation callback may arrive on another thread.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            String appKey = AppContext.getAppKey();
                            if (TextUtils.isEmpty(appKey)) {
                                Context context = AppContext.getContext();
                                Toast.makeText(context, "SylaTec need app key", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    handler.post(runnable);
                }
            });
        }

        Activation.setActivationConfig(new ActivationConfig() {
            @Override
            public String getActivateServerHost() {
                return Configurations.get("REG_URL");
            }

            @Override
            public String getActivateServerPath() {
                return "";
            }

            @Override
            public String getAppId() {
                // The app key is looked up on every request, so a key set after init is still used
                // for activation.
                return AppContext.getAppKey();
            }

            @Override
            public String getUserTagServerHost() {
                return Configurations.get("REG_USERTAG_URL");
            }

            @Override
            public String getUserTagServerPath() {
                return "";
            }
        });
    }


    /**
     * Called on every init call, not only the first, so the debug tag is reapplied each time.
     */
    private void runDebugTest() {
        if (appDebuggable) {
            AppContext.setDebugTag("test");
        }
    }

    /**
     * ACB supplies the analytics server URLs. The status collector adds fixed version entries to
     * every status bundle, then merges any pairs supplied by BaseSylaTecSDK.statusCollector.
     */
    private void initAnalytics(Application application) {
        Analytics.init(application, ACB.class);
        Analytics.setStatusCollector(new Analytics.StatusCollector() {
            @Override
            public void onCollectStatus(Bundle event) {
                event.putString(
                        "",
                        "2.3.1-beta27");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "2.3.6");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "2.1.19.2");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "1.3.17");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "1.3.17");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "3.0.5");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "1.2.9");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "1.8.7");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "1.2.0");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "4.1.7");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "4.2.0");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "4.2.0");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "3.0.15");
                event.putString(
                        StringCodec.decode(
                                new byte[] {}),
                        "3.0.16");

                // When no external collector is set, the bundle holds only the fixed entries
                // above.
                UnityStatusCollectorInterface statusCollector =
                        BaseSylaTecSDK.statusCollector;
                if (statusCollector != null) {
                    HashMap<String, String> keyValues = new HashMap<String, String>();
                    statusCollector.onCollectStatus(keyValues);

                    Set<String> keySet = keyValues.keySet();

                    for (String key : keySet) {
                        String value = keyValues.get(key);

                        // Pairs with a null or empty key or value are dropped; TextUtils.isEmpty
                        // treats null as empty.
                        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
                            continue;
                        }

                        if(!key.endsWith("")){
                            key += "";
                        }
                        // Bundle.putString replaces an existing key, so an external pair can
                        // override one of the fixed entries.
                        event.putString(key, value);
                    }
                }
            }
        });
    }

    private void initNotifications(Application application) {
        // Falls back to icon 0 if no ApplicationInfo is returned; the local is effectively final,
        // so the anonymous config can capture it.
        ApplicationInfo info = application.getApplicationInfo();
        int icon = (info != null ? info.icon : 0);
        NotificationSdk.init(application, new NotificationConfig() {
            @Override
            public int getNotificationIconRes() {
                return icon;
            }

            @Override
            public String getOfficialUrl() {
                return null;
            }

            @Override
            protected NotificationPlugin createPlugin() {
                return null;
            }
        });
    }

    private void initPlatformServices(Application application) {
        ModelLauncher.start(application);
    }

    private void initOdinSdk(Application application) {
        Odin.init(application, OCB.class);
    }

    /**
     * Subclass hooks, all empty here. init calls onPreInit, onApplicationReady, onPostInit,
     * onApplicationSetup and onSdkReady in that order, and calls onEvent on the first foreground
     * start.
     */
    protected void onSdkReady() {

    }

    /**
     * @param application application object
     */
    protected void onApplicationReady(Application application) {

    }

    /**
     * @param eventName event name
     */
    protected void onEvent(String eventName) {

    }

    /**
     * @param application application object
     */
    protected void onApplicationSetup(Application application) {

    }

    /**
     * @param application application object
     */
    protected void onPreInit(Application application) {

    }

    /**
     * @param application application object
     */
    protected void onPostInit(Application application) {

    }

    /**
     * Can be called repeatedly. Only the first call performs setup, but each call reapplies the
     * debug tag and sends the completion broadcast.
     */
    public void init(Context context) {
        Log.i("SylatecSDK", "");

        // compareAndSet flips the flag atomically, so only one caller ever enters the setup block.
        if (initialized.compareAndSet(false, true)) {


            // Get the application context.
            Application application = (Application) context.getApplicationContext();

            // Set the system context for the API.
            AppContext.init(context);

            // Every anonymous config in this class reads from Configurations, so it is initialised
            // before any of them is handed to a library.
            Configurations.init(context);
            // Perform initialize tasks before common initializing.
            onPreInit(application);
            // Common initializing
            CoreServiceProvider.init(application);
            // Bitwise test of FLAG_DEBUGGABLE. It is computed here, after the core provider starts
            // and before activation and analytics are configured.
            appDebuggable = ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)
                    == ApplicationInfo.FLAG_DEBUGGABLE);

            initCloudServices();
            AppContext.setModules(new String[] {"g_game_center"});

            // Start services.

            onApplicationReady(application);
            initActivationService();
            initAnalytics(application);
            initOdinSdk(application);
            initNotifications(application);
            // Perform initialize tasks after common initializing.
            onPostInit(application);
            initPlatformServices(application);

            onApplicationSetup(application);


            // Logs two flag digits. For example, "10" means a debuggable build with the
            // main-activity event disabled.
            Log.i("SylatecSDK",
                    (appDebuggable ? "1" : "0")
                            + (mainActivityStartEnabled ? "1" : "0"));
            // Registered near the end of setup, so activities started earlier are not counted and
            // no resume is recorded for them.
            application.registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {

                        @Override
                        public void onActivityCreated(
                                Activity activity, Bundle bundle) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {}

                        @Override
                        public void onActivityPaused(Activity activity) {
                            if (activity == currentActivity) {
                                currentActivity = null;
                            }
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            // The app key is logged only in debuggable builds; an empty key is
                            // always logged as an error.
                            currentActivity = activity;
                            boolean hasAppKey = true;

                            String appKey = AppContext.getAppKey();
                            if (TextUtils.isEmpty(appKey)) {
                                Log.e("SylatecSDK", "App Key is Empty");
                                hasAppKey = false;
                            } else {
                                if (appDebuggable) {
                                    Log.i("SylatecSDK", appKey);
                                }
                            }

                            boolean registered = AppContext.isRegistered();
                            Log.i("SylatecSDK",
                                    (registered ? "" : "")
                                            + (hasAppKey ? "" : ""));
                        }

                        @Override
                        public void onActivitySaveInstanceState(
                                Activity activity, Bundle bundle) {}

                        @Override
                        public void onActivityStarted(Activity activity) {
                            // For example, the first start takes the count from 0 to 1 and
                            // activates. A second activity takes it to 2 and does nothing. After
                            // both stop, the next start activates again.
                            ++activityCount;
                            if (activityCount == 1) {
                                Log.i("SylatecSDK", "");
                                Activation
                                .activate();

                                if (mainActivityStartEnabled) {
                                    onEvent("MainActivityStart");
                                }
                            }
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            --activityCount;
                            // Clamped because a stop can arrive for an activity that started
                            // before registration and was never counted, which would drive the
                            // count below zero.
                            if (activityCount < 0) {
                                activityCount = 0;
                            }
                        }
                    });
            // Begin your code.
            onSdkReady();

            // Turns personalized ads on by default only when the user is outside Europe, the
            // setting is not already enabled, and the device is not yet registered.
            if (!SylaTecSDK.isEurope() && !SylaTecSDK.isPersonalizedAdEnable() && !AppContext.isRegistered()) {
                SylaTecSDK.setPersonalizedAdAgree(true);
            }

            // Push setup runs last, after the hooks and lifecycle tracking are in place.
            PushInitor.initPush(application);
        }

        runDebugTest();

        Intent intent = new Intent("com.sylatec.initCompleted");
        // setPackage limits delivery of the completion broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
