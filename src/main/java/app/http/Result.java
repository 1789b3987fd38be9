package app.http;

/**
 * HTTP 请求结果。
 * @param <T> 结果解析类型。
 */
public class Result<T> {
    // 网络错误
    public static final int NETError  = -1;
    // HTTP 请求错误
    public static final int HTTPError = -2;

    // 编码，0表示正常
    public int code = 0;
    // 结果对象。
    public T value;
    // HTTP 响应码
    public int httpCode = 200;
    // 错误原因
    public Throwable error;

    /**
     * 根据错误码实例化请求结果。
     * @param code 错误码。
     */
    public Result(int code) {
        // httpCode keeps its default of 200 here.
        this.code = code;
    }

    /**
     * 根据错误码和HTTP响应码实例化请求结果。
     * @param code 错误码。
     * @param httpCode HTTP响应码。
     */
    public Result(int code, int httpCode) {
        this(code, httpCode, null);
    }

    /**
     * 根据错误码和错误详情实例化请求结果。
     * @param code 错误码
     * @param httpCode HTTP响应码
     * @param error 错误详情
     */
    public Result(int code, int httpCode, Throwable error) {
        // code is NETError or HTTPError for failures, and 0 means success.
        this.code = code;
        this.httpCode = httpCode;
        this.error = error;
    }

    /**
     * 根据解析结果实例化请求结果。
     * 默认错误码为0。
     * @param value 解析结果。
     */
    public Result(T value) {
        // code stays 0 and httpCode stays 200. parseResponse then sets httpCode to the real
        // status.
        this.value = value;
    }

    @Override
    public String toString() {
        return "";
    }
}
