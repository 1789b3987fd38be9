// Stand-in for the ad SDK's instance (an outside SDK): it holds the logger, the app context, the
// stored stats (SettingsProvider), the ad stats (EventTracker), its start time, the top-activity
// tracker, and reads settings from the app's manifest meta-data.
package com.applovin.impl.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.settings.SettingKeys;
import app.tracking.EventTracker;
import app.tracking.SettingsProvider;

public class l {

    private final Context context;
    private final s logger = new s();
    private final SettingsProvider settings;
    private final EventTracker eventTracker = new EventTracker();
    private final ActivityTracker activityTracker = new ActivityTracker();
    private final long startedAtMillis = System.currentTimeMillis();

    public l(final Context context) {
        this.context = context.getApplicationContext();
        this.settings = new SettingsProvider(this.context);
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    public s w() {
        return logger;
    }

    public Context G() {
        return context;
    }

    public SettingsProvider O() {
        return settings;
    }

    public EventTracker Z() {
        return eventTracker;
    }

    /** When this SDK instance started, in milliseconds. */
    public long J() {
        return startedAtMillis;
    }

    public ActivityTracker ac() {
        return activityTracker;
    }

    /**
     * The setting's value: the manifest meta-data under its name (read on every call), else its
     * default. A text value is parsed for an Integer setting.
     */
    public <T> T a(final SettingKeys<T> key) {
        Object value = null;
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = info.metaData;
            value = metaData == null ? null : metaData.get(key.getName());
        } catch (final PackageManager.NameNotFoundException e) {
            logger.e("Settings", "Package not found: " + e);
        }
        if (value == null) {
            return key.getDefaultValue();
        }
        if (key.getType() == Integer.class && !(value instanceof Integer)) {
            try {
                value = Integer.valueOf(value.toString().trim());
            } catch (final NumberFormatException e) {
                logger.e("Settings", "Not a number for " + key.getName() + ": " + value);
                return key.getDefaultValue();
            }
        } else if (key.getType() == String.class) {
            value = value.toString();
        }
        return key.getType().cast(value);
    }
}
