/*
 * Runs HttpCall against a local com.sun.net.httpserver server on a free loopback port, covering
 * both the synchronous execute path and the asynchronous enqueue path. Each test pairs a
 * TestRequest with a BodyParser. TestRequest records the OkHttp Call seen in its interceptor, and
 * BodyParser turns the whole body into the result value. The server handler stores the latest
 * exchange in a shared field so tests can inspect the method and headers that were actually sent.
 * setUp must init and install AppContext before any call, because the asserted app id and channel
 * headers match the installed values. tearDown releases any blocked handler, stops the server and
 * resets the process-wide listener and force-HTTP flag so later tests start clean.
 */
package app.http;

import static org.junit.Assert.*;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.HeaderStore;
import app.connectivity.DnsLookup;
import app.connectivity.NetworkMonitor;
import app.core.AppContext;
import app.parser.ResponseParser;
import app.request.AttributeRequest;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpCallTest {

    private Application app;
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread after the call returns,
     * hence volatile.
     */
    private volatile HttpExchange seen;
    /**
     * slowEntered lets a test wait until a /slow request has reached the handler. slowRelease
     * keeps that handler blocked until tearDown counts it down or 10 seconds pass.
     */
    private final CountDownLatch slowEntered = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);

    /**
     * A request whose URL is parsed once by HttpUrl.get, which throws on a malformed string.
     * intercept stores chain.call() before delegating, so a test can cancel the exact call that is
     * in flight.
     */
    static class TestRequest extends AttributeRequest {
        final HttpUrl url;
        /**
         * Set on the OkHttp thread during enqueue and read by the test thread, hence volatile.
         */
        volatile Call call;

        TestRequest(String url) {
            this.url = HttpUrl.get(url);
        }

        @Override
        public HttpUrl getUrl() {
            return url;
        }

        @Override
        public String getUserAgentSuffix() {
            // Ends up at the end of the User-Agent after an underscore, as the execute test checks
            // with endsWith("_v2").
            return "v2";
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            call = chain.call();
            return super.intercept(chain);
        }
    }

    static class BodyParser extends ResponseParser<String> {
        @Override
        public Result<String> parse(Response response) throws IOException {
            return new Result<>(response.body().string());
        }
    }

    /** Collects the one outcome of an enqueue. */
    static class Outcome implements ResultCallback<String> {
        /**
         * Capacity two means a second, unexpected callback is still queued rather than making add
         * throw on a full queue.
         */
        final BlockingQueue<Object> got = new ArrayBlockingQueue<>(2);

        @Override
        public void onResult(Result<String> response) {
            got.add(response);
        }

        @Override
        public void onError(Exception e) {
            got.add(e);
        }

        Object await() throws InterruptedException {
            // Waits up to 10 seconds. A null means neither onResult nor onError ran, which fails
            // the test.
            Object o = got.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback", o);
            return o;
        }
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AppContext.install(app, 1, "store", true, "app-7", 0, 0);
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /code/N answers N; /slow waits until released; anything else answers "hello".
        server.createContext("/", ex -> {
            seen = ex;
            String path = ex.getRequestURI().getPath();
            // For example, /code/404 gives substring(6) = "404", which becomes status 404. Any
            // path without the /code/ prefix answers 200.
            int code = path.startsWith("/code/") ? Integer.parseInt(path.substring(6)) : 200;
            if (path.equals("/slow")) {
                slowEntered.countDown();
                try {
                    // The wait is bounded so the handler thread cannot hang forever if a test
                    // never releases it.
                    slowRelease.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignore) {
                }
            }
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // The length matches the five-byte body, so the client reads exactly "hello".
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Released before stopping, so a /slow handler that is still blocked can finish its
        // response.
        slowRelease.countDown();
        server.stop(0);
        // The listener and the force-HTTP flag are static, so they would otherwise leak into the
        // next test.
        HttpCall.setListener(null);
        NetworkMonitor.setForceHttp(false);
    }

    private String url(String path) {
        // Built from the port the server actually bound, since port 0 was requested.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private HttpCall<String> call(TestRequest request) {
        return new HttpCall<>(app, request, new BodyParser());
    }

    @Test
    public void executeSendsTheRequestAndReturnsTheParsedResult() {
        Result<String> result = call(new TestRequest(url("/ok"))).execute();

        // Code 0 is the success code, alongside the parsed value and the raw HTTP status.
        assertEquals(0, result.code);
        assertEquals("hello", result.value);
        assertEquals(200, result.httpCode);
        assertEquals("GET", seen.getRequestMethod());
        String agent = seen.getRequestHeaders().getFirst("User-Agent");
        // The message argument prints the actual agent if the prefix or suffix check fails.
        assertTrue(agent, agent.startsWith(app.getPackageName() + "/") && agent.endsWith("_v2"));
        assertEquals("app-7", seen.getRequestHeaders().getFirst(HeaderStore.APP_ID));
        assertEquals("store", seen.getRequestHeaders().getFirst(HeaderStore.CHANNEL));
        assertEquals(AppContext.getClientId(), seen.getRequestHeaders().getFirst(HeaderStore.CLIENT_ID));
        assertEquals("no-cache", seen.getRequestHeaders().getFirst("Cache-Control"));
    }

    @Test
    public void enqueueDeliversTheParsedResult() throws Exception {
        Outcome outcome = new Outcome();
        call(new TestRequest(url("/ok"))).enqueue(outcome);

        @SuppressWarnings("unchecked")
        Result<String> result = (Result<String>) outcome.await();
        assertEquals(0, result.code);
        assertEquals("hello", result.value);
        assertEquals(200, result.httpCode);
    }

    @Test
    public void errorStatusesGiveHttpErrorWithoutParsing() throws Exception {
        // A 404 yields Result.HTTPError with a null value, so the parser never ran. The enqueue
        // path with 503 instead delivers an HttpException whose message contains the status.
        Result<String> result = call(new TestRequest(url("/code/404"))).execute();
        assertEquals(Result.HTTPError, result.code);
        assertEquals(404, result.httpCode);
        assertNull(result.value);

        Outcome outcome = new Outcome();
        call(new TestRequest(url("/code/503"))).enqueue(outcome);
        Object error = outcome.await();
        assertTrue(String.valueOf(error), error instanceof HttpException);
        assertTrue(((HttpException) error).getMessage().contains("503"));
    }

    @Test
    public void refusedConnectionGivesNetError() throws Exception {
        int port;
        // The socket binds a free port and is closed at once, so the later connection to that port
        // is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + port + "/ok";

        Result<String> result = call(new TestRequest(refused)).execute();
        assertEquals(Result.NETError, result.code);
        // No response arrived, so httpCode stays 0 and the IOException is kept in result.error.
        assertEquals(0, result.httpCode);
        assertTrue(String.valueOf(result.error), result.error instanceof IOException);

        Outcome outcome = new Outcome();
        call(new TestRequest(refused)).enqueue(outcome);
        assertTrue(outcome.await() instanceof IOException);
    }

    @Test
    public void cancelingTheCallInFlightGivesOnError() throws Exception {
        TestRequest request = new TestRequest(url("/slow"));
        Outcome outcome = new Outcome();
        call(request).enqueue(outcome);
        // Waiting for the handler to be entered ensures the interceptor has already set
        // request.call and the call is truly in flight when canceled.
        assertTrue(slowEntered.await(10, TimeUnit.SECONDS));

        request.call.cancel();

        // Cancellation surfaces through onError as an IOException, not as a Result.
        Object error = outcome.await();
        assertTrue(String.valueOf(error), error instanceof IOException);
        assertTrue(request.call.isCanceled());
    }

    @Test
    public void aNullParseOrAFailedBodyReadStillAnswersTheCaller() throws Exception {
        ResponseParser<String> nothing = new ResponseParser<String>() {
            @Override
            public Result<String> parse(Response response) {
                return null;
            }
        };
        // A parser that returns null makes execute return null rather than throwing.
        assertNull(new HttpCall<>(app, new TestRequest(url("/ok")), nothing).execute());

        ResponseParser<String> failing = new ResponseParser<String>() {
            @Override
            public Result<String> parse(Response response) throws IOException {
                throw new IOException("body cut off");
            }
        };
        Outcome outcome = new Outcome();
        // An IOException thrown from parse reaches the callback through onError.
        new HttpCall<>(app, new TestRequest(url("/ok")), failing).enqueue(outcome);
        Object error = outcome.await();
        assertTrue(String.valueOf(error), error instanceof IOException);
    }

    @Test
    public void forceHttpSendsHttpsAsHttpAndFallbackDnsAnswersWhenLookupFails() {
        // The system lookup of an .invalid name fails; the last kept answer is used instead.
        DnsLookup.resolve("nohost.invalid", "nohost.invalid",
                Collections.singletonList(InetAddress.getLoopbackAddress()));
        // With force HTTP on, the https URL is sent as plain http to the test server's port. The
        // .invalid host then reaches loopback through the answer kept by DnsLookup.resolve.
        NetworkMonitor.setForceHttp(true);

        Result<String> result = call(new TestRequest(
                "https://nohost.invalid:" + server.getAddress().getPort() + "/ok")).execute();

        assertEquals(0, result.code);
        assertEquals("hello", result.value);
    }

    @Test
    public void metricsCallbackReceivesCodeAndTimingsForEachCall() throws Exception {
        BlockingQueue<RequestMetrics> metrics = new ArrayBlockingQueue<>(4);
        // The listener is static and receives one RequestMetrics per call. The queue holds up to
        // four.
        HttpCall.setListener(metrics::add);

        call(new TestRequest(url("/code/201"))).execute();
        RequestMetrics ok = metrics.poll(10, TimeUnit.SECONDS);
        assertNotNull(ok);
        assertTrue(ok.finished);
        assertEquals(201, ok.responseCode);
        assertTrue(ok.durationNanos > 0);
        RequestMetrics.ConnectionAttempt attempt = ok.connectionAttempts.get(0);
        // The first connection attempt lasts at least as long as the whole call's recorded
        // duration, and each request timing within it fits inside the attempt's duration.
        assertTrue(attempt.duration >= ok.durationNanos);
        assertEquals(server.getAddress().getPort(), attempt.routes.get(0).address.getPort());
        RequestMetrics.RequestTimings timing = attempt.timings.get(0);
        assertEquals(201, timing.statusCode);
        assertTrue(timing.totalDuration > 0 && timing.totalDuration <= attempt.duration);
        assertTrue(timing.responseStart > 0);
        assertTrue(ok.toString(), ok.toString().contains("responseCode=201")
                && ok.toString().contains("statusCode=201"));

        call(new TestRequest(url("/code/500"))).execute();
        // Metrics are reported for error statuses too, carrying 500 as the response code.
        assertEquals(500, metrics.poll(10, TimeUnit.SECONDS).responseCode);
    }
}
