/*
 * Holds one process-wide metrics callback in a volatile static, so a set on any thread is seen by
 * all readers; null means none.
 */
package app.monitor;

import app.http.MetricsCallback;

/**
 * 保存接收请求指标的回调（HttpCall.setListener 设置），对所有请求生效。
 */
public class InterceptorRegistry {

    private static volatile MetricsCallback callback;

    public static void setCallback(MetricsCallback callback) {
        InterceptorRegistry.callback = callback;
    }

    public static MetricsCallback getCallback() {
        return callback;
    }
}
