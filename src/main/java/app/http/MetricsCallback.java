/*
 * Callback that receives a RequestMetrics record describing a request.
 */
package app.http;

/**
 * 将请求历史发送出去
 */
public interface MetricsCallback {
    void onMetrics(RequestMetrics history);
}
