// Stand-in for the Adjust attribution SDK's configuration.
package com.adjust.sdk;

import android.content.Context;

/**
 * Stores each argument without checking the app token or environment, which Adjust's own
 * AdjustConfig validates.
 */
public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;
    double delayStart;
    boolean sendInBackground;
    String defaultTracker;
    String urlStrategy;
    OnAttributionChangedListener attributionListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDelayStart(double seconds) {
        this.delayStart = seconds;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionListener = listener;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setUrlStrategy(String urlStrategy) {
        this.urlStrategy = urlStrategy;
    }

    @Override
    public String toString() {
        return "appToken=" + appToken + " environment=" + environment + " delayStart=" + delayStart
                + " sendInBackground=" + sendInBackground + " defaultTracker=" + defaultTracker
                + " urlStrategy=" + urlStrategy;
    }
}
