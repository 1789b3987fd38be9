/*
 * Receives an asynchronous request's outcome: a parsed Result or an exception.
 */
package app.http;

/**
 * 异步HTTP请求结果回调
 */
public interface ResultCallback<T> {

    void onResult(Result<T> response);

    void onError(Exception e);

}
