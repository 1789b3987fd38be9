/*
 * Describes one API request through overridable hooks for the URL, for the method and body, and
 * for the headers, whose default comes from HeaderInjector. As an Interceptor it also sits in the
 * client's chain.
 */
package app.request;

import android.content.Context;

import java.io.IOException;

import app.http.HeaderInjector;
import app.http.HttpCall;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口请求描述：地址、请求体和请求头。HttpCall 把它作为拦截器加入客户端，并按固定顺序调用各个钩子。
 */
public abstract class AttributeRequest implements Interceptor {

    /**
     * Null until attachCall is used.
     */
    private HttpCall<?> call;

    public void attachCall(HttpCall<?> call) {
        this.call = call;
    }

    public HttpCall<?> getCall() {
        return call;
    }

    /**
     * 请求地址。
     */
    public abstract HttpUrl getUrl();

    /**
     * 附加在 User-Agent 之后的后缀，null 表示不附加。
     */
    public String getUserAgentSuffix() {
        return null;
    }

    /**
     * 填写请求方法和请求体，默认 GET。
     */
    public void fillRequest(Request.Builder builder) throws IOException {
        // Subclasses with a body override this, as AttributeUpdateRequest does to post JSON.
        builder.get();
    }

    public void beforeHeaders() {
    }

    public void addHeaders(Context context, Request.Builder builder) {
        HeaderInjector.applyHeaders(context, builder);
    }

    public void afterHeaders() {
    }

    /**
     * 每次发出请求前调用。
     */
    public void prepare() throws IOException {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // By default the request passes through unchanged.
        return chain.proceed(chain.request());
    }
}
