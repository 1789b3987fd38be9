/*
 * Runs one AttributeRequest over OkHttp and turns the response into a Result through the
 * ResponseParser. It can block through execute or run asynchronously through enqueue. The
 * constructor links the parser, the request and this call, builds a static base client once, then
 * derives a per-call client that adds the request as interceptor, a logging event listener and a
 * fallback DNS. Both paths build the okhttp Request the same way (scheme rewrite, User-Agent,
 * request hooks) and check the canceled flag between steps. parseResponse is the shared step that
 * maps HTTP codes to a Result and notifies a ResultCallback.
 */
package app.http;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.connectivity.DnsLookup;
import app.connectivity.NetworkMonitor;
import app.monitor.InterceptorRegistry;
import app.monitor.LoggingInterceptor;
import app.network.AppInterfaces;
import app.parser.ResponseParser;
import app.request.AttributeRequest;
import app.util.Closer;
import app.util.Strings;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP请求控制类。
 */
public class HttpCall<T> {

    
    /**
     * Base client built by the first constructor and reused by later instances; buildClient
     * derives every per-call client from it with newBuilder, so it must be non-null before
     * buildClient runs.
     */
    private static OkHttpClient sharedClient;

    private final Context context;

    /**
     * Read by throwIfCanceled at each step of both request paths; while it is true every such step
     * throws CanceledException.
     */
    private boolean canceled;

    private AttributeRequest request;

    // 接口调用记录接收对象
    private EventSink listener;

    // 请求客户端
    private OkHttpClient client;

    // 异步请求控制对象
    private AsyncCallback asyncCall;

    // 解析结果并交由调用方使用
    private ResponseParser<T> responseParser;

    // 异步请求失败时是否重试
    private boolean retryOnFailure;

    /**
     * 创建接口请求对象。
     * @param request 请求。
     * @param callback 结果回调。
     */
    public HttpCall(Context context, AttributeRequest request, ResponseParser<T> callback) {
        // Delegates with retry off and no client customization.
        this(context, request, callback, false, null);
    }

    /**
     * 创建接口请求对象。
     * @param request 请求。
     * @param callback 结果回调。
     * @param retry 异步请求失败时是否重试
     * @param requestConfigurer 自定义客户端构建回调，可为 null
     */
    public HttpCall(Context context, AttributeRequest request, ResponseParser<T> callback, boolean retry,
                    RequestConfigurer requestConfigurer) {
        this.context = context;
        this.retryOnFailure = retry;
        this.responseParser = callback;
        this.request = request;

        // Wires the parser to the request and the request back to this call, both before the
        // per-call client is derived from the request.
        callback.setRequest(request);

        request.attachCall(this);

        // Only the first instance builds the shared client; the host name check just delegates to
        // the platform default HttpsURLConnection verifier.
        if (sharedClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().followRedirects(true).hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            }).retryOnConnectionFailure(true);
            try {
                sharedClient = builder.build();
            } catch (AssertionError e) {
                // If building throws AssertionError, the same builder is rebuilt allowing only
                // cleartext connections, so the shared client then has no TLS connection spec.
                builder.connectionSpecs(Collections.unmodifiableList(Collections.singletonList(okhttp3.ConnectionSpec.CLEARTEXT)));
                sharedClient = builder.build();
            }
        }
        // requestConfigurer may be null, in which case the derived client is used unchanged.
        client = buildClient(request, requestConfigurer);

        NetworkMonitor.register(client.connectionPool());
    }

    private HttpUrl applyScheme(HttpUrl url){

        boolean isForceHTTP = NetworkMonitor.isForceHttp();

        if(url.isHttps()){
            if (isForceHTTP) {
                url = url.newBuilder().scheme("http").build();
                return url;
            }
        }

        return url;
    }

    /**
     * 构建请求客户端
     */
    static OkHttpClient buildClient(AttributeRequest request, RequestConfigurer requestConfigurer) {
        // Interceptor, event listener factory and FallbackDns are set before the configurer runs,
        // so the configurer sees them and can replace them.
        OkHttpClient.Builder builder = sharedClient.newBuilder().addInterceptor(request).eventListenerFactory(new LoggingInterceptor(true)).dns(new FallbackDns()); // add a local fallback dns

        if(requestConfigurer != null) {
            requestConfigurer.configure(builder);
        }
        return builder.build();
    }

    /**
     * 生成一个请求对象。
     * @param request 请求。
     * @return 请求对象。
     * @throws Exception
     */
    private Request buildRequest(AttributeRequest request) throws Exception {
        HttpUrl path = applyScheme(request.getUrl());

        // With base agent "UA" and suffix "x" the header becomes "UA_x"; a null suffix leaves the
        // base agent unchanged.
        String userAgent = Strings.getUserAgent(getContext());

        String info = request.getUserAgentSuffix();

        if (info != null) {
            userAgent += "_" + info;
        }

        // Forces a network fetch and drops any earlier User-Agent so exactly one is set here; the
        // request hooks below may still add further headers.
        Request.Builder req = new Request.Builder().url(path).cacheControl(okhttp3.CacheControl.FORCE_NETWORK)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent);

        // Hook order: fillRequest, then beforeHeaders, addHeaders with the context, afterHeaders,
        // and only then build.
        request.fillRequest(req);
        request.beforeHeaders();

        request.addHeaders(context, req);

        request.afterHeaders();

        return req.build();
    }


    /**
     * Process-wide: the callback is stored in InterceptorRegistry for all calls, not just for one
     * HttpCall.
     */
    public static void setListener(MetricsCallback callback) {
        InterceptorRegistry.setCallback(callback);
    }

    // 响应回调前的检查，当前为空
    private void checkResponse(Response response) {

    }

    /**
     * 判断一个http响应码是否表示错误。
     */
    static boolean isErrorCode(int code) {
        // Any code from 400 upward is an error, e.g. 404 and 500 are, while 302 and 204 are not.
        return code >= 400;
    }

    /**
     * 判断请求是否已取消
     */
    private void throwIfCanceled() throws CanceledException {
        if (canceled) {
            throw new CanceledException();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * 结果解析
     */
    Result<T> parseResponse(ResultCallback<T> callback, Response response) throws IOException {
        // Cancel is checked before reading the body, again after it, and once more before parsing.
        throwIfCanceled();

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            responseBody.contentLength();
        }
        throwIfCanceled();

        Result<T> result;
        int code = response.code();
        // Error codes skip the parser: the Result carries HTTPError and the code, and the callback
        // gets an HttpException naming the code.
        if (isErrorCode(code)) {
            result = new Result<>(Result.HTTPError, code);
            if (callback != null) {
                callback.onError(new HttpException("Response code is " + code));
            }
        } else {
            throwIfCanceled();
            // The parser may return null; then httpCode is not set and the callback receives null.
            result = responseParser.parse(response);
            if (result != null) {
                result.httpCode = code;
            }

            if (callback != null) {
                callback.onResult(result);
            }
        }
        // Closing failures are swallowed so the result is still returned.
        try {
            response.close();
        } catch (Exception ignore) {}

        return result;
    }

    /**
     * 异步发起请求。
     * @param callback 请求结果回调接口。
     */
    public void enqueue(final ResultCallback<T> callback) {
        // Each call builds a fresh AsyncCallback with its own retry counter and replaces any
        // earlier one held in asyncCall.
        asyncCall = new AsyncCallback(context, request, listener, client, callback, retryOnFailure);
        asyncCall.sendRequest();
    }

    /**
     * 同步发起请求。
     * @return 请求结果。
     */
    public Result<T> execute() {
        Result<T> result = null;
        Response response = null;

        try {
            // Cancel is checked before prepare, before sending and before parsing.
            throwIfCanceled();
            request.prepare();
            Request httpRequest = buildRequest(request);

            throwIfCanceled();
            response = client.newCall(httpRequest).execute();

            if (response != null) {
                int httpCode = response.code();

                // An error status returns HTTPError here without calling parseResponse, so the
                // parser never sees error bodies on this path.
                if (isErrorCode(httpCode)) {
                    result = new Result<>(Result.HTTPError, httpCode);
                }
            }

            if (result == null) {
                throwIfCanceled();
                result = parseResponse(null, response);
            }
        } catch (Exception ex) {
            // Any exception, a CanceledException or a parser failure included, becomes NETError
            // with the response code if a response arrived, otherwise 0.
            result = new Result<>(Result.NETError,
                    response == null ? 0 : response.code(),
                    ex);
        } finally {
            // Closes the response on every path, success or failure.
            Closer.closeQuietly(response);
        }
        return result;
    }

    /**
     * 异步请求回调。
     */
    private class AsyncCallback implements Callback {

        private Call call;

        private ResultCallback<T> callback;

        // 最大重试次数
        static final int MAX_RETRY_TIME = 0;

        /**
         * Retries made by this callback so far, compared against MAX_RETRY_TIME in onFailure.
         */
        private int retryCount;

        private OkHttpClient client;

        private boolean retryOnFailure;

        private Context appContext;

        private AttributeRequest request;

        private EventSink retryListener;

        AsyncCallback(Context context, AttributeRequest request, EventSink listener,
                      OkHttpClient client, ResultCallback<T> callback, boolean retry) {
            this.callback = callback;
            this.client = client;
            this.retryOnFailure = retry;
            this.appContext = context;
            this.request = request;
            this.retryListener = listener;
        }

        /**
         * Builds the request the same way execute does and enqueues it with this object as
         * callback. Any exception while building is wrapped in IOException and passed to onFailure
         * with a null Call, so the caller sees it through onError like a network failure.
         */
        void sendRequest() {
            try {
                throwIfCanceled();
                HttpCall.this.request.prepare();
                Request httpRequest = buildRequest(request);
                RequestBody body = httpRequest.body();
                if (body != null) {
                    body.contentLength();
                }
                throwIfCanceled();

                call = client.newCall(httpRequest);
                call.enqueue(this);
            } catch (Exception ex) {
                onFailure(null, new IOException(ex));
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A retry needs all four: retry enabled, retryCount below MAX_RETRY_TIME, a network
            // reported available, and a failure that is not a CanceledException. A retry flushes
            // the EventSink first, then rebuilds and resends the whole request; otherwise the
            // error goes to the callback if one is set.
            if(retryOnFailure && retryCount < MAX_RETRY_TIME
                    && AppInterfaces.isNetworkAvailable(appContext) && ! (e instanceof CanceledException)) {
                retryCount++;
                if(retryListener != null) {
                    retryListener.flush();
                }
                sendRequest();
            } else {
                ResultCallback<T> callback = this.callback;
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            checkResponse(response);

            try {
                // parseResponse delivers onResult or onError itself; the response is closed
                // afterwards whatever happens.
                parseResponse(callback, response);
            } catch (IOException e) {
                // A cancel or a failed read during parsing goes to onFailure and then onError.
                onFailure(call, e);
            } finally {
                Closer.closeQuietly(response);
            }
        }
    }

    /**
     * 获取当前的请求监听器
     */
    public EventSink getListener() {
        return listener;
    }

    /**
     * Resolves through the system DNS and passes the result through DnsLookup.resolve. If either
     * throws UnknownHostException, DnsLookup.lookupFallback is tried and used when it returns a
     * non-empty list; otherwise the original exception is rethrown.
     */
    static class FallbackDns implements Dns {

        @Override
        public List<InetAddress> lookup(String host) throws UnknownHostException {
            try {
                return DnsLookup.resolve(host, host, Dns.SYSTEM.lookup(host));
            } catch (UnknownHostException e) {
                List<InetAddress> ips = DnsLookup.lookupFallback(host);
                if(ips  != null && !ips.isEmpty()){
                    return ips;
                }
                throw e;
            }
        }
    }
}
