package app.task;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.settings.SettingKeys;

import com.applovin.impl.sdk.l;
import com.applovin.impl.sdk.network.a.c;
import com.applovin.impl.sdk.utils.i;

/**
 * A task that posts a JSON payload to the task endpoint (the TASK_ENDPOINT setting) and hands the
 * answer to a callback: a 2xx answer's JSON body (empty body: empty object) to a(response, status),
 * any other status to a(status), and NO_RESPONSE to a(status) when there is no endpoint, no answer
 * or no JSON body.
 */
public abstract class NetworkTask extends BaseTask {

    /** The status given when no HTTP status came back. */
    public static final int NO_RESPONSE = -1;

    protected NetworkTask(String taskName, l sdk) {
        super(taskName, sdk);
    }

    /** How long the post may take to connect, and again to read. */
    protected abstract int getTimeoutMillis();

    /** Called with the failure status of a post; logs it. */
    protected void handleError(int statusCode) {
        logError("Request failed with status " + statusCode);
    }

    /** The fields every payload starts with: the task, the app's package and the Android API level. */
    protected JSONObject getPayloadBase() {
        JSONObject base = new JSONObject();
        i.a(base, "task", getTaskName(), sdk);
        i.a(base, "package", getContext().getPackageName(), sdk);
        i.a(base, "api_level", Build.VERSION.SDK_INT, sdk);
        return base;
    }

    protected void post(JSONObject payload, c<JSONObject> callback) {
        String endpoint = sdk.a(SettingKeys.TASK_ENDPOINT);
        if (endpoint == null || endpoint.length() == 0) {
            logError("No endpoint set");
            callback.a(NO_RESPONSE);
            return;
        }
        int timeoutMillis = getTimeoutMillis();
        int status = NO_RESPONSE;
        JSONObject response = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                String text;
                try (InputStream in = connection.getInputStream()) {
                    text = readAll(in);
                }
                response = text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
            }
        } catch (IOException | JSONException e) {
            logDebug("Post failed", e);
            status = NO_RESPONSE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (response != null) {
            logDebug("Post answered " + status);
            callback.a(response, status);
        } else {
            callback.a(status);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
