/*
 * Builds the header map that goes with each SDK request from AppContext's ids and channel and the
 * context's package name. It leaves out null or empty values, and the LinkedHashMap keeps the
 * headers in the order they are put.
 */
package app.base;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.AppContext;

/**
 * SDK 每个请求都带的请求头：应用 id、客户端 id、渠道、包名。值为空的不带。
 */
public class HeaderStore {

    public static final String APP_ID = "X-App-Id";
    public static final String CLIENT_ID = "X-Client-Id";
    public static final String CHANNEL = "X-Channel";
    public static final String PACKAGE = "X-Package";

    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new LinkedHashMap<>();
        put(headers, APP_ID, AppContext.getAppId());
        // getClientId() loads or creates the id if no call has done so yet.
        put(headers, CLIENT_ID, AppContext.getClientId());
        put(headers, CHANNEL, AppContext.getChannelId());
        put(headers, PACKAGE, context.getPackageName());
        return headers;
    }

    private static void put(Map<String, String> headers, String name, String value) {
        if (value != null && !value.isEmpty()) {
            headers.put(name, value);
        }
    }
}
