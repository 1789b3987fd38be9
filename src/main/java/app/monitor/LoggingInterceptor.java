/*
 * Builds one listener per OkHttp call that fills a fresh RequestMetrics from the call's events,
 * with times from System.nanoTime(), and hands it to the callback held by InterceptorRegistry when
 * the call ends or fails. callStart opens one attempt. Each DNS lookup or tried address opens a
 * route in that attempt, and each acquired connection opens a timing. Later events write through
 * the route or timing that an earlier event created, so the handlers rely on OkHttp firing a
 * call's events in order.
 */
package app.monitor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import app.http.MetricsCallback;
import app.http.RequestMetrics;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为每个请求建立一个 RequestMetrics，按 OkHttp 的事件填写（时间取 System.nanoTime()），请求结束或失败时
 * 交给 InterceptorRegistry 中的 MetricsCallback。"开始"类的时间（connectStart、requestBodyStart）从请求开始算起。
 */
public class LoggingInterceptor implements EventListener.Factory {

    private final boolean canRetry;

    /**
     * @param canRetry 写入每个 RequestMetrics 的 canRetry
     */
    public LoggingInterceptor(boolean canRetry) {
        this.canRetry = canRetry;
    }

    @Override
    public EventListener create(Call call) {
        // Each call gets its own listener and RequestMetrics, so no state is shared between calls;
        // all of them carry this factory's canRetry.
        return new CallMetrics(new RequestMetrics(canRetry));
    }

    /**
     * One per call; OkHttp delivers a call's events one after another.
     */
    static class CallMetrics extends EventListener {

        private final RequestMetrics metrics;
        private RequestMetrics.ConnectionAttempt attempt;
        private RequestMetrics.RequestTimings timing;
        private RequestMetrics.RouteInfo route;
        /**
         * Set once connectStart has used the current route, so the next connectStart opens a new
         * route; dnsStart clears it so the first connect after a lookup reuses the lookup's route.
         */
        private boolean routeConnecting;
        /**
         * Earliest connectStart since the last connectionAcquired; 0 means no connect happened.
         */
        private long connectStartNanos;
        private long startNanos;
        private long requestBodyStartNanos;

        CallMetrics(RequestMetrics metrics) {
            this.metrics = metrics;
        }

        @Override
        public void callStart(Call call) {
            startNanos = System.nanoTime();
            attempt = metrics.newAttempt();
            attempt.setStart(startNanos);
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            route = attempt.newRoute();
            routeConnecting = false;
            route.setDnsStart(System.nanoTime());
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> list) {
            route.setDnsEnd(System.nanoTime());
        }

        @Override
        public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
            long now = System.nanoTime();
            // Each address tried gets its own route; the first one after a lookup takes the lookup's.
            if (route == null || routeConnecting) {
                route = attempt.newRoute();
            }
            routeConnecting = true;
            route.setRoute(now, address, proxy);
            route.setConnectStartMark(now);
            // Only the first address tried sets the start, e.g. connects at 100 and 250 leave 100
            // for connectionAcquired.
            if (connectStartNanos == 0) {
                connectStartNanos = now;
            }
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            route.setSecureEnd(System.nanoTime());
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
            route.setConnectEnd(System.nanoTime());
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol,
                                  IOException ioe) {
            // A failed address still gets an end time on its route before the next connectStart
            // opens another.
            route.setConnectEnd(System.nanoTime());
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            long now = System.nanoTime();
            metrics.onConnectionAcquired(call, now);
            // One timing per exchange (a follow-up gets its own). A pooled connection had no
            // connect events: it is ready now.
            timing = attempt.newTiming();
            timing.setStartTime(startNanos);
            timing.setConnectStart(connectStartNanos != 0 ? connectStartNanos : now);
            // Cleared so that a later exchange on a pooled connection is not given this connect's
            // start.
            connectStartNanos = 0;
        }

        @Override
        public void requestHeadersStart(Call call) {
            timing.setRequestStartMark(System.nanoTime());
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            long now = System.nanoTime();
            timing.setRequestHeaders(now, request);
            timing.setRequestEndMark(now);
            // Without a body OkHttp fires no body events, so the body timing is filled here, as an
            // offset from call start and with an end at the header end.
            if (request.body() == null) {
                timing.setRequestBody(now - startNanos, now);
            }
        }

        @Override
        public void requestBodyStart(Call call) {
            requestBodyStartNanos = System.nanoTime();
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            // The body start goes in as an offset from call start, e.g. callStart 1,000 and body
            // start 1,400 give 400.
            timing.setRequestBody(requestBodyStartNanos - startNanos, System.nanoTime());
        }

        @Override
        public void responseHeadersStart(Call call) {
            long now = System.nanoTime();
            timing.setResponseStart(now);
            timing.setConnectEnd(now);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            timing.setResponseHeaders(response, System.nanoTime());
            metrics.onResponse(response);
            // This is the URL of the request behind this response, which after a follow-up may
            // differ from the first request.
            metrics.response = response.request().url();
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            long now = System.nanoTime();
            timing.setResponseBody(now - startNanos, now);
        }

        @Override
        public void callEnd(Call call) {
            long now = System.nanoTime();
            metrics.onCallEnd(call, now);
            attempt.setEnd(now);
            // The callback is looked up at delivery, so one registered after the call began still
            // receives the metrics.
            deliver();
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            long now = System.nanoTime();
            metrics.onFailure(ioe, call, now);
            attempt.setEnd(now);
            deliver();
        }

        private void deliver() {
            MetricsCallback callback = InterceptorRegistry.getCallback();
            // With no callback registered the metrics are dropped.
            if (callback != null) {
                callback.onMetrics(metrics);
            }
        }
    }
}
