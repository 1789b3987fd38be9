// Stand-in for the ad SDK's JSON helper (an outside SDK): puts a value into a JSON object and logs
// through the SDK's logger instead of throwing when it cannot.
package com.applovin.impl.sdk.utils;

import com.applovin.impl.sdk.l;

import org.json.JSONException;
import org.json.JSONObject;

public final class i {

    private i() {
    }

    public static void a(final JSONObject json, final String key, final Object value, final l sdk) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (final JSONException e) {
            if (sdk != null) {
                sdk.w().e("JsonUtils", "Failed to put " + key + ": " + e);
            }
        }
    }
}
