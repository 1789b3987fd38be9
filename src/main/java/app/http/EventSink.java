package app.http;

/**
 * 网络请求记录接收器。
 */
public interface EventSink {

    // 请求重试前调用
    void flush();

    // 记录请求
    // path: 接口路径
    // cost: 请求时间
    void record(String path, long cost);

}
