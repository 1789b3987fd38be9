/*
 * Sends an action code, with an optional result and optional extra text, as one event through
 * AppContext.logEvent. Nothing is sent while feature switch 1 is off.
 */
package app.oaid;

import android.os.Bundle;
import android.text.TextUtils;

import app.core.AppContext;
import app.util.FeatureSwitch;

class EventLogger {
    static void logAction(String action, String result) {
        // Same as logActionResult with no extra text.
        logActionResult(action, result, null);
    }

    static void logActionResult(String action, String result, String extra) {
        if (FeatureSwitch.isEnabled(AppContext.getContext(), 1)) {
            Bundle bundle = new Bundle();
            bundle.putString("action_s", action);
            // Null or empty values are left out of the bundle rather than stored as empty strings.
            if (!TextUtils.isEmpty(result)) {
                bundle.putString("result_code_s", result);
            }
            if (!TextUtils.isEmpty(extra)) {
                bundle.putString("text_s", extra);
            }
            try {
                // Exceptions from logEvent are caught here so they do not reach the caller.
                AppContext.logEvent("PH", 67247477, bundle);
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
