/*
 * activate() reads the config once and queues run() on one daemon thread, so registrations go out
 * one at a time and in the order asked. run() builds the install JSON and posts it to the
 * registration server. Only on acceptance does it record the install as registered, tell the
 * callback whether this was the first time, and then post the same body to the user-tag server,
 * whose answer changes nothing. Both posts go through HttpCall, with InstallRequest supplying the
 * URL and body and AcceptParser turning the status into true or false.
 */
package app.activation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.core.AppContext;
import app.http.HttpCall;
import app.http.Result;
import app.parser.ResponseParser;
import app.request.AttributeRequest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this install (app key, client id, channel, modules, debug tag) with the registration
 * server, then sends the same data to the user-tag server. A 2xx answer from the registration
 * server marks the install registered (AppContext.isRegistered()); anything else leaves it as it was.
 */
public final class Activation {

    private static final String TAG = "Activation";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Daemon, so a queued registration does not keep the process alive; with a single thread, two
     * activate() calls never post at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "activation");
        t.setDaemon(true);
        return t;
    });

    private static volatile ActivationCallback callback;
    private static volatile ActivationConfig config;

    private Activation() {
    }

    public static void setActivationCallback(ActivationCallback activationCallback) {
        callback = activationCallback;
    }

    public static void setActivationConfig(ActivationConfig activationConfig) {
        config = activationConfig;
    }

    /** Registers in the background; does nothing before a config is set. */
    public static void activate() {
        // Read once, so a config swapped mid-way cannot mix two configs in one registration.
        final ActivationConfig cfg = config;
        if (cfg == null) {
            Log.w(TAG, "no activation config");
            return;
        }
        EXECUTOR.execute(() -> run(cfg));
    }

    private static void run(ActivationConfig cfg) {
        Context context = AppContext.getContext();
        String body;
        try {
            body = installData(cfg).toString();
        } catch (JSONException e) {
            Log.e(TAG, "install data", e);
            return;
        }
        // Read before the post: if it was false, the accepted answer below is the first
        // registration and the callback gets true.
        boolean wasRegistered = AppContext.isRegistered();
        if (!post(context, cfg.getActivateServerHost(), cfg.getActivateServerPath(), body)) {
            return;
        }
        // Stored before the callback runs, so the callback already sees isRegistered() as true.
        AppContext.setRegistered(true);
        ActivationCallback cb = callback;
        if (cb != null) {
            cb.onActivateSuccess(!wasRegistered);
        }
        // Its result is ignored, so a refused user-tag post leaves the install registered.
        post(context, cfg.getUserTagServerHost(), cfg.getUserTagServerPath(), body);
    }

    /**
     * getModules() gives an empty array when none are set, so modules is always an array; org.json
     * drops a key whose value is null, such as an unset debug tag.
     */
    private static JSONObject installData(ActivationConfig cfg) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("app_key", cfg.getAppId());
        data.put("client_id", AppContext.getClientId());
        data.put("channel", AppContext.getChannelId());
        JSONArray modules = new JSONArray();
        for (String module : AppContext.getModules()) {
            modules.put(module);
        }
        data.put("modules", modules);
        data.put("debug_tag", AppContext.getDebugTag());
        return data;
    }

    /** True when the server answered 2xx. */
    private static boolean post(Context context, String host, String path, String body) {
        // The path is appended with no separator added. An empty host or an unparsable string
        // gives null, and the post counts as refused without a request.
        HttpUrl url = TextUtils.isEmpty(host) ? null : HttpUrl.parse(host + (path == null ? "" : path));
        if (url == null) {
            Log.w(TAG, "no valid server url: " + host + path);
            return false;
        }
        Result<Boolean> result = new HttpCall<>(context, new InstallRequest(url, body), new AcceptParser()).execute();
        boolean accepted = result != null && result.code == 0 && Boolean.TRUE.equals(result.value);
        Log.i(TAG, url + " -> " + (result == null ? "none" : result.httpCode) + (accepted ? " accepted" : " refused"));
        return accepted;
    }

    private static final class InstallRequest extends AttributeRequest {
        private final HttpUrl url;
        private final String body;

        InstallRequest(HttpUrl url, String body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public HttpUrl getUrl() {
            return url;
        }

        @Override
        public void fillRequest(Request.Builder builder) throws IOException {
            builder.post(RequestBody.create(body, JSON));
        }
    }

    private static final class AcceptParser extends ResponseParser<Boolean> {
        @Override
        public Result<Boolean> parse(Response response) throws IOException {
            // Only the status counts; the body is not read.
            Result<Boolean> result = new Result<>(response.isSuccessful());
            result.httpCode = response.code();
            return result;
        }
    }
}
