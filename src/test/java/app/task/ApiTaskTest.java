/*
 * Tests ApiTask against a local HTTP server. A recording subclass supplies the result to send and
 * captures which of the three outcome hooks the task calls, while the server stores every request
 * body it receives. Each case points the task at a different path through manifest meta-data
 * before calling run(). The order of steps in the single test matters, because the body list is
 * indexed by request count.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import app.model.TaskResult;

import com.applovin.impl.sdk.l;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server's handler thread appends while the test thread reads. The
     * index of each body equals the order of the runs that actually posted.
     */
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /**
     * Fixes the task name to "report" and returns the given result from prepareResult. It records
     * the response, error code or empty flag, so the test can see which path run() took.
     */
    static class RecordingTask extends ApiTask {
        final TaskResult result;
        JSONObject response;
        Integer error;
        boolean empty;

        RecordingTask(l sdk, TaskResult result) {
            super("report", sdk);
            this.result = result;
        }

        @Override
        protected TaskResult prepareResult() {
            return result;
        }

        @Override
        protected void handleResponse(JSONObject response) {
            this.response = response;
        }

        @Override
        protected void handleEmptyResult() {
            empty = true;
        }

        @Override
        protected void handleError(int statusCode) {
            error = statusCode;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which setSettings reads back to build the
        // endpoint URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            // The /slow path holds the answer for 1000 ms, longer than the 200 ms timeout used in
            // the last case.
            if (path.equals("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] answer = "{\"accepted\":true}".getBytes(StandardCharsets.UTF_8);
            // Every path gets the same JSON body; only /fail changes the status to 503.
            exchange.sendResponseHeaders(path.equals("/fail") ? 503 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Replaces the app's manifest meta-data in the Robolectric package manager, so the endpoint
     * and timeout take effect for the next run() call.
     */
    private void setSettings(String path, int timeoutMillis) {
        Bundle meta = new Bundle();
        meta.putString("task_endpoint", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        meta.putInt("task_timeout_millis", timeoutMillis);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    @Test
    public void runPostsThePayloadWithinTheTimeoutAndRoutesTheAnswer() throws Exception {
        l sdk = new l(app);
        setSettings("/ok", 2000);
        RecordingTask ok = new RecordingTask(sdk, new TaskResult("done", Collections.singletonMap("k", "v")));
        ok.run();
        assertTrue(ok.response.getBoolean("accepted"));
        JSONObject sent = new JSONObject(bodies.get(0));
        assertEquals("done", sent.getString("result"));
        assertEquals("v", sent.getJSONObject("params").getString("k"));
        assertEquals("report", sent.getString("task"));

        setSettings("/fail", 2000);
        // A null params map is expected to leave the params key out of the posted JSON. The 503 is
        // expected to go to handleError, not handleResponse.
        RecordingTask failed = new RecordingTask(sdk, new TaskResult("done", null));
        failed.run();
        assertEquals((Integer) 503, failed.error);
        assertNull(failed.response);
        assertFalse(new JSONObject(bodies.get(1)).has("params"));

        // A null result makes the task skip the request: handleEmptyResult fires and the body
        // count stays at 2.
        RecordingTask empty = new RecordingTask(sdk, null);
        empty.run();
        assertTrue(empty.empty);
        assertEquals(2, bodies.size());

        // The server sleeps 1000 ms against a 200 ms limit. The expected outcome is therefore
        // handleError with NetworkTask.NO_RESPONSE rather than an HTTP status.
        setSettings("/slow", 200);
        RecordingTask slow = new RecordingTask(sdk, new TaskResult("done", null));
        slow.run();
        assertEquals((Integer) NetworkTask.NO_RESPONSE, slow.error);
    }
}
