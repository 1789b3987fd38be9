/*
 * Copies each header stored by HeaderStore for a context onto an OkHttp request builder.
 */
package app.http;

import android.content.Context;

import java.util.Map;

import app.base.HeaderStore;
import okhttp3.Request;

/**
 * 统一注入自定义请求头。
 */
public class HeaderInjector {

    public static void applyHeaders(Context context, Request.Builder builder) {
        Map<String, String> headers = HeaderStore.getHeaders(context);
        for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
            // addHeader appends, so a name already on the builder gets a second value instead of
            // being replaced.
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
    }
}
