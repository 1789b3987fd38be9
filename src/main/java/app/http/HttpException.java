package app.http;

/**
 * SDK 自定义 HTTP 请求异常。
 */
public class HttpException extends Exception {

    /**
     * Passed to ResultCallback.onError when the status is 400 or above.
     */
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

}
