/*
 * Holds timing and outcome data for one HTTP call as a tree: the call record owns
 * ConnectionAttempts, and each attempt owns lists of RouteInfo and RequestTimings created through
 * newRoute and newTiming. Setters take raw timestamps, keep them as private marks and compute
 * public durations as differences between marks, so the order of calls decides the values.
 * Call-level fields are set by onConnectionAcquired, onResponse, onFailure and onCallEnd. Every
 * toString goes through describe, which prints public fields by reflection.
 */
package app.http;

import android.os.SystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.core.AppContext;
import app.network.AppInterfaces;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP 请求指标 
 */
public class RequestMetrics {

    /**
     * Per-exchange timestamps; each public duration is one mark minus another, and a mark not yet
     * set counts as 0.
     */
    public static class RequestTimings {
        // 连接开始时间
        public long connectStart;
        // 请求头开始时间
        public long requestHeadersNanos;
        // 请求体开始时间
        public long requestBodyStart;
        // 请求体耗时时间(不包括响应)
        public long requestBodyNanos;
        // 响应开始时间
        public long responseStart;  // request body to response start
        // 响应头耗时时间
        public long responseHeadersNanos;
        // 响应体耗时时间
        public long responseBodyNanos;
        // 总耗时时间
        public long totalDuration;

        // 开始时间
        private long startTime;
        // 连接开始时间戳
        private long connectStartMark;
        // 请求头开始时间戳
        private long requestStartMark;
        // 请求头结束时间戳
        private long requestHeadersEndMark;
        // 请求体结束时间戳
        private long requestEndMark;
        // 请求体结束时间戳
        private long requestBodyEndMark;
        // 响应结束时间接收时间戳
        private long responseEndMark;
        // 响应码
        public int statusCode;
        // 连接结束时间戳
        private long connectEndMark;
        // 连接持续时间
        public long connectDuration;

        /**
         * The default start is SystemClock.elapsedRealtime(), in milliseconds; connectStart
         * subtracts it from the connect mark, so both values must come from the same clock for
         * connectStart to mean anything.
         */
        RequestTimings() {
            startTime = SystemClock.elapsedRealtime();
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setConnectStart(long connectStartNanos) {
            this.connectStartMark = connectStartNanos;
            connectStart = connectStartMark - startTime;
        }

        public void setRequestStartMark(long requestStartNanos) {
            this.requestStartMark = requestStartNanos;
        }

        /**
         * Subtracts the later of responseEndMark and requestHeadersEndMark; e.g. headers end 100,
         * response end still 0 and connect end 150 give connectDuration 50.
         */
        public void setConnectEnd(long responseNanos) {
            this.connectEndMark = responseNanos;
            connectDuration = connectEndMark - Math.max(responseEndMark, requestHeadersEndMark);
        }

        /**
         * Depends on setRequestBody having run; before that requestBodyEndMark is 0 and
         * responseStart equals the raw timestamp.
         */
        public void setResponseStart(long responseNanos) {
            this.responseStart = responseNanos - requestBodyEndMark;
        }

        /**
         * responseBodyNanos is requestBodyEndMark minus requestEndMark, so setRequestEndMark has
         * to come first.
         */
        public void setRequestBody(long requestBodyNanos, long requestBodyEndMark) {
            this.requestBodyStart = requestBodyNanos;
            this.requestBodyEndMark = requestBodyEndMark;
            responseBodyNanos = this.requestBodyEndMark - this.requestEndMark;
        }

        /**
         * Measured from connectStartMark, so setConnectStart must come first; the request argument
         * is not used.
         */
        public void setRequestHeaders(long requestHeadersEndNanos, Request request) {
            this.requestHeadersEndMark = requestHeadersEndNanos;
            requestHeadersNanos = this.requestHeadersEndMark - this.connectStartMark;
        }

        /**
         * Measured from connectEndMark, so it depends on setConnectEnd having run.
         */
        public void setResponseHeaders(Response response, long responseHeadersEndNanos) {
            this.responseHeadersNanos = responseHeadersEndNanos - connectEndMark;

            this.statusCode = response.code();
        }

        /**
         * totalDuration takes ioNanos as given; requestBodyNanos is the response end mark minus
         * the mark from setRequestStartMark.
         */
        public void setResponseBody(long ioNanos, long responseBodyEndNanos) {
            this.totalDuration = ioNanos;
            this.responseEndMark = responseBodyEndNanos;
            this.requestBodyNanos = this.responseEndMark - this.requestStartMark;
        }

        public void setRequestEndMark(long requestEndNanos) {
            this.requestEndMark = requestEndNanos;
        }

        @Override
        public String toString() {
            return describe(this);
        }
    }

    /**
     * Per-route DNS, connect and secure timing plus the address and proxy recorded by setRoute.
     */
    public static class RouteInfo {
        public long dnsStart;
        public long dnsDuration;
        public long connectDuration;
        public InetSocketAddress address;

        public Proxy proxy;

        private long dnsStartMark;
        private long secureStartMark;

        private long connectStartMark;

        public void setDnsStart(long startNanos) {
            this.dnsStartMark = startNanos;
        }

        /**
         * dnsStart holds a difference: end minus the mark from setDnsStart, e.g. marks 30 and 75
         * give 45.
         */
        public void setDnsEnd(long endNanos) {
            this.dnsStart = endNanos - this.dnsStartMark;
        }

        public void setRoute(long nanos, InetSocketAddress address, Proxy proxy) {
            this.secureStartMark = nanos;
            this.address = address;
            this.proxy = proxy;
        }

        public void setConnectStartMark(long connectStartNanos) {
            this.connectStartMark = connectStartNanos;
        }

        public void setConnectEnd(long endNanos) {
            this.connectDuration = endNanos - this.connectStartMark;
        }

        /**
         * dnsDuration is measured from the mark stored by setRoute, not from the one stored by
         * setDnsStart.
         */
        public void setSecureEnd(long endNanos) {
            this.dnsDuration = endNanos - this.secureStartMark;
        }

        @Override
        public String toString() {
            return describe(this);
        }
    }

    public static class ConnectionAttempt {

        public long duration;

        public final byte id;

        public final List<RouteInfo> routes = new ArrayList<>();

        public final List<RequestTimings> timings = new ArrayList<>();

        private long startMark;

        /**
         * id is the network type reported by AppInterfaces at the moment the attempt is created.
         */
        ConnectionAttempt() {
            this.id = AppInterfaces.getNetworkType(AppContext.getContext());
        }

        public void setStart(long nanos) {
            startMark = nanos;
        }

        public void setEnd(long nanos) {
            duration = nanos - startMark;
        }

        /**
         * Appends before returning, so the caller fills in a RouteInfo that is already listed;
         * newTiming does the same for timings.
         */
        public RouteInfo newRoute() {
            RouteInfo route = new RouteInfo();
            routes.add(route);
            return route;
        }

        public RequestTimings newTiming() {
            RequestTimings timings = new RequestTimings();
            this.timings.add(timings);
            return timings;
        }

        @Override
        public String toString() {
            return describe(this);
        }

    }

    public final long callId;

    public final List<ConnectionAttempt> connectionAttempts = new ArrayList<>();

    private long startNanos;

    public long durationNanos;

    public boolean canRetry;

    public boolean finished;

    public int responseCode;

    public IOException failure;

    public HttpUrl connection;
    public HttpUrl response;

    /**
     * Seeded once per process from the wall clock; each callId is a random long, so two calls
     * share one only by chance.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    public ConnectionAttempt newAttempt() {
        ConnectionAttempt attempt = new ConnectionAttempt();
        connectionAttempts.add(attempt);
        return attempt;
    }

    public RequestMetrics(boolean canRetry) {
        this.canRetry = canRetry;
        this.callId = random.nextLong();
    }

    /**
     * durationNanos is relative to onConnectionAcquired; if that never ran, startNanos is 0 and
     * the duration equals the raw timestamp. Only this method sets finished.
     */
    public void onCallEnd(Call call, long nanos) {
        this.durationNanos = nanos - this.startNanos;
        this.finished = true;
    }

    public void onConnectionAcquired(Call call, long nanos) {
        this.startNanos = nanos;
        this.connection = call.request().url();
    }

    /**
     * Also measured from startNanos; finished stays false on this path.
     */
    public void onFailure(IOException e, Call call, long nanos) {
        this.durationNanos = nanos - this.startNanos;
        this.failure = e;
    }

    public void onResponse(Response response) {
        this.responseCode = response.code();
    }

    static String describe(Object obj) {
        // Lists the public fields; calling String.valueOf(obj) here would recurse.
        StringBuilder text = new StringBuilder(obj.getClass().getSimpleName()).append('{');
        // getFields lists public fields, inherited ones included, so private marks are left out;
        // output looks like RouteInfo{dnsStart=45 ...}, with list fields printed through their
        // elements' toString.
        for (Field field : obj.getClass().getFields()) {
            try {
                text.append(field.getName()).append('=').append(field.get(obj)).append(' ');
            } catch (IllegalAccessException ignore) {
            }
        }
        return text.append('}').toString();
    }

    @Override
    public String toString() {
        return describe(this);
    }
}
