package app.http;

import okhttp3.OkHttpClient;

/**
 * SDK HttpCall 自定义 OkHttpClient 构建回调。
 */
public interface RequestConfigurer {
    /**
     * Called only when non-null, on a builder derived from the shared client, after the per-call
     * interceptors and FallbackDns are added.
     */
    void configure(OkHttpClient.Builder builder);
}
