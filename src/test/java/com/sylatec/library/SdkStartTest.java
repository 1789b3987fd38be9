/*
 * Runs the start sequence against a local HTTP server that answers /reg with a status chosen by
 * each test and /tag with 200, queueing every body it receives. start() runs provider init and
 * then install. The first Activity built afterwards triggers the registration POST on another
 * thread, so the test waits on the queue, the activation callback or the log rather than checking
 * at once. A successful registration is expected to set AppContext.isRegistered and be followed by
 * a /tag post of the same body; a refusal leaves both undone.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.activation.Activation;
import app.core.AppContext;

/** The app's start: provider init, install, facade calls, and registration at the first activity. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    public static class GameSdk extends BaseSylaTecSDK {
    }

    private Application app;
    private HttpServer server;
    /**
     * Volatile because the server thread reads it while handling /reg.
     */
    private volatile int regCode;
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            int code = 404;
            // Only /reg and /tag are recorded; the cloud URLs and any other path get 404.
            if (path.equals("/reg") || path.equals("/tag")) {
                posts.add(path + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                code = path.equals("/reg") ? regCode : 200;
            }
            // A length of -1 sends the headers with no response body.
            ex.sendResponseHeaders(code, -1);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("SylatecSDK_Name", GameSdk.class.getName());
        meta.putString("REG_URL", base + "/reg");
        meta.putString("REG_USERTAG_URL", base + "/tag");
        meta.putString("CLOUD_ATTRIBUTE_URL", base + "/cloud/attributes");
        meta.putString("CLOUD_FILE_URL", base + "/cloud/files");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        // Static and shared across tests; it is reset so the activity built in each test counts as
        // the first one.
        BaseSylaTecProvider.activityCount = 0;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void start() {
        new BaseSylaTecProvider().init(app);
        SylaTecSDK.install(app, 7, "channel-1", true, "app-key-1", 1, 2);
    }

    @Test
    public void initThenFirstActivityRegistersTheInstall() throws Exception {
        regCode = 200;
        start();
        // The initCompleted broadcast must be limited to this app's own package.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.sylatec.initCompleted".equals(i.getAction()) && app.getPackageName().equals(i.getPackage())));
        String cid = SylaTecSDK.getCID();
        assertEquals(AppContext.getClientId(), cid);
        assertTrue(SylaTecSDK.isNewUser());
        assertEquals("app-key-1", SylaTecSDK.getAppId());
        assertEquals("channel-1", SylaTecSDK.getChannelID());
        // Not registered yet: registration waits for the first activity.
        assertFalse(AppContext.isRegistered());

        CountDownLatch told = new CountDownLatch(1);
        Activation.setActivationCallback(activated -> told.countDown());
        Robolectric.buildActivity(Activity.class).setup();

        String reg = posts.poll(10, TimeUnit.SECONDS);
        assertTrue(reg, reg.startsWith("/reg "));
        // substring(5) drops the "/reg " prefix added by the handler.
        JSONObject body = new JSONObject(reg.substring(5));
        assertEquals(cid, body.getString("client_id"));
        assertEquals("app-key-1", body.getString("app_key"));
        assertEquals("channel-1", body.getString("channel"));
        assertEquals("g_game_center", body.getJSONArray("modules").getString(0));
        assertTrue(told.await(10, TimeUnit.SECONDS));
        assertTrue(AppContext.isRegistered());
        // The /tag post repeats the registration body exactly, and it comes only after
        // registration succeeded.
        assertEquals("/tag " + body, posts.poll(10, TimeUnit.SECONDS));

        SylaTecSDK.logGdprAgree();
        SylaTecSDK.logDebug("tag1", "cat1", "name1", "value1", "");
        String log = ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg)
                .reduce("", (a, b) -> a + "\n" + b);
        assertTrue(log, log.contains("GameOpe 84027509 {name_s=gdpr, status_s=agree}"));
        // The empty extra value and the unset server id appear as unknown. The fields of the
        // logged map appear in alphabetical order.
        assertTrue(log, log.contains("GameOpe 84047221 {account_id_s=" + cid + ", app_id_s=app-key-1, category_s=cat1, "
                + "extra_value_s=unknown, name_s=name1, server_id_s=unknown, tag_s=tag1, value_s=value1}"));
    }

    @Test
    public void refusedRegistrationLeavesTheInstallUnregistered() throws Exception {
        regCode = 403;
        start();
        Robolectric.buildActivity(Activity.class).setup();

        assertTrue(posts.poll(10, TimeUnit.SECONDS).startsWith("/reg "));
        // Waits up to 10 s for an Activation log line ending with " refused", so the assertions
        // run after the 403 has been handled.
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowLog.getLogsForTag("Activation").stream().noneMatch(l -> l.msg.endsWith(" refused"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(AppContext.isRegistered());
        // No /tag post may follow a refused registration.
        assertNull(posts.poll(300, TimeUnit.MILLISECONDS));
    }
}
