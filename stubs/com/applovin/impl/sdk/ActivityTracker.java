// Stand-in for the ad SDK's activity tracker (an outside SDK): follows the app's activities
// through the lifecycle callbacks and gives the one last resumed and not yet paused.
package com.applovin.impl.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> top = new WeakReference<Activity>(null);

    /** The activity on top, or null. */
    public synchronized Activity a() {
        return top.get();
    }

    @Override
    public synchronized void onActivityResumed(final Activity activity) {
        top = new WeakReference<Activity>(activity);
    }

    @Override
    public synchronized void onActivityPaused(final Activity activity) {
        if (top.get() == activity) {
            top = new WeakReference<Activity>(null);
        }
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(final Activity activity) {
    }

    @Override
    public void onActivityStopped(final Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
    }
}
