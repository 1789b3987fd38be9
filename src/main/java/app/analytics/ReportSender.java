package app.analytics;

import android.content.Context;
import android.os.Bundle;

/** Reports the header of each cloud message received (message id, sync interval, adc). */
public final class ReportSender {

    private ReportSender() {
    }

    public static void report(Context context, Bundle bundle) {
        Bundle event = new Bundle(bundle);
        event.putString("action_s", "AR");
        AnalyticsLogger.log(event, false);
    }
}
