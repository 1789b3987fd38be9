/*
 * Base for turning a response into a Result; setRequest stores the request it serves, so parse
 * implementations can read it through getRequest.
 */
package app.parser;

import java.io.IOException;

import app.http.Result;
import app.request.AttributeRequest;
import okhttp3.Response;

/**
 * 把状态码小于 400 的响应解析为结果。
 */
public abstract class ResponseParser<T> {

    private AttributeRequest request;

    public void setRequest(AttributeRequest request) {
        this.request = request;
    }

    public AttributeRequest getRequest() {
        return request;
    }

    public abstract Result<T> parse(Response response) throws IOException;
}
