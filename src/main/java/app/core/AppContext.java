/*
 * Keeps the SDK's process-wide state in static fields: the application context from init or
 * install, the channel and app id from install, the modules and debug tag from their setters, and
 * values made lazily. The client id and the registered flag live in private preferences, so calls
 * that read them, and isMainProcess, need init to have run first. isRegistered alone answers false
 * before then. The client id is loaded or created once under the class lock, then read without
 * locking.
 */
package app.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import app.notification.NotificationSdk;
import app.notificationconfig.NotificationConfig;

import java.util.List;
import java.util.UUID;

import org.alex.analytics.AnalyticsFactory;

/**
 * The process-wide state of the SDK: the application context, what the app gave to install, the
 * client id of this install and whether Activation registered it.
 */
public final class AppContext {

    private static final String PREFS_NAME = "sylatec_app_core";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_REGISTERED = "registered";

    /** The application context; Kotlin callers read it as AppContext.context. */
    public static volatile Context context;
    private static volatile String clientId;
    private static volatile boolean newUser;

    private static String channelId;
    private static String appId;

    private static String debugTag;
    private static String[] modules;

    /**
     * Null until isMainProcess first computes it; init clears it when the context changes.
     */
    private static Boolean mainProcess;

    private AppContext() {
    }

    public static void init(Context ctx) {
        // A context that returns no application context is used itself.
        Context app = ctx.getApplicationContext();
        if (app == null) {
            app = ctx;
        }
        synchronized (AppContext.class) {
            // Only a different context resets the cached values; calling init again with the same
            // one keeps them.
            if (app != context) {
                // What was read through another application's context belongs to that one.
                clientId = null;
                newUser = false;
                mainProcess = null;
            }
            context = app;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }

    public static Application getApplication() {
        return (Application) context;
    }

    public static void install(Application application, int versionCode, String channelId, boolean release,
                               String appId, int category, int gameId) {
        // A context set earlier by init is kept; install does not replace it.
        if (context == null) {
            init(application);
        }
        // versionCode, release, category and gameId are read by no part of the SDK.
        AppContext.channelId = channelId;
        AppContext.appId = appId;
        // Settles the client id now, so newUser is already known when isNewUser is asked.
        getClientId();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appId;
    }

    public static String getChannelId() {
        return channelId;
    }

    /** Made once per install and kept in preferences; the launch that makes it is a new user's. */
    public static String getClientId() {
        // Lock-free fast path: clientId is volatile, so once set it is seen by every thread.
        String id = clientId;
        if (id != null) {
            return id;
        }
        synchronized (AppContext.class) {
            if (clientId == null) {
                SharedPreferences prefs = prefs();
                String saved = prefs.getString(KEY_CLIENT_ID, null);
                // An empty saved id counts as missing; a new one is a random UUID with its four
                // dashes removed, 36 characters down to 32 hex digits.
                if (saved == null || saved.isEmpty()) {
                    saved = UUID.randomUUID().toString().replace("-", "");
                    // commit() writes synchronously, so the id is stored before any caller gets
                    // it.
                    prefs.edit().putString(KEY_CLIENT_ID, saved).commit();
                    newUser = true;
                }
                clientId = saved;
            }
            return clientId;
        }
    }

    public static boolean isNewUser() {
        getClientId();
        return newUser;
    }

    public static boolean isRegistered() {
        return context != null && prefs().getBoolean(KEY_REGISTERED, false);
    }

    /** Called by Activation when the registration server accepted this install. */
    public static void setRegistered(boolean registered) {
        prefs().edit().putBoolean(KEY_REGISTERED, registered).commit();
    }

    public static void setDebugTag(String tag) {
        debugTag = tag;
    }

    public static String getDebugTag() {
        return debugTag;
    }

    public static void setModules(String[] names) {
        // Copied on the way in and out, so no caller's array can change the stored names.
        modules = names == null ? null : names.clone();
    }

    public static String[] getModules() {
        return modules == null ? new String[0] : modules.clone();
    }

    public static boolean isMainProcess() {
        Boolean main = mainProcess;
        if (main == null) {
            String name = processName();
            // Only the process named like the package is main; a name that cannot be found gives
            // false, and the answer is cached.
            main = name != null && name.equals(context.getPackageName());
            mainProcess = main;
        }
        return main;
    }

    private static String processName() {
        // From Android P the name comes from Application; earlier, or when it is empty, the
        // running processes are searched for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void logEvent(String loggerName, int eventId, Bundle params) {
        AnalyticsFactory.getLogger(loggerName).logEvent(eventId, params);
    }

    public static int getNotificationIconResId() {
        NotificationConfig config = NotificationSdk.getConfig();
        return config == null ? 0 : config.getNotificationIconRes();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
