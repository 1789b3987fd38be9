/*
 * Delivers push messages through deliverMessage and checks what is posted to Robolectric's shadow
 * NotificationManager. A local HTTP server answers any path under /img/ with the same 8x8 PNG for
 * picture and icon URLs. Other paths have no handler, so they return an error status. Each test
 * configures NotificationSdk with an icon, an optional official URL and an optional plugin, then
 * sends a JSON item list. awaitPosted polls the manager while idling the main looper, and tap
 * rebuilds PushTransferActivity from a notification's content intent to check what it opens.
 * tearDown stops the server and clears the static resource registry.
 */
package app.push;

import static com.peltevio.sdk.push.PushSdkTest.deliverMessage;
import static com.peltevio.sdk.push.PushSdkTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.peltevio.sdk.ui.ui.PushTransferActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import app.core.AppContext;
import app.notification.NotificationSdk;
import app.notificationconfig.NotificationConfig;
import app.notify.NotificationResources;
import app.notifyconfig.NotifyResourcesRegistry;
import app.plugin.NotificationPlugin;

@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    private static final String BIG_TEXT = "android.app.Notification$BigTextStyle";
    private static final String BIG_PICTURE = "android.app.Notification$BigPictureStyle";

    private Application app;
    private NotificationManager manager;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real PNG bytes are needed so the downloaded picture and icon decode successfully.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The body length is fixed, and try-with-resources closes the stream to end the
            // exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // register(null) clears the process-wide registry so resources do not carry over to the
        // next test.
        NotifyResourcesRegistry.register(null);
    }

    private void initNotifications(String officialUrl, NotificationPlugin plugin) {
        NotificationSdk.init(app, new NotificationConfig() {
            @Override
            public int getNotificationIconRes() {
                return android.R.drawable.sym_def_app_icon;
            }

            @Override
            public String getOfficialUrl() {
                return officialUrl;
            }

            @Override
            protected NotificationPlugin createPlugin() {
                return plugin;
            }
        });
    }

    /**
     * Builds one item by string concatenation without escaping, so titles and URLs must not
     * contain quotes. The content is always "Body " plus the title.
     */
    private static String item(int display, String title, String url, String image, String icon) {
        return "{\"type\":2,\"display_type\":" + display + ",\"title\":\"" + title + "\",\"content\":\"Body " + title
                + "\",\"url\":\"" + url + "\",\"image_url\":\"" + image + "\",\"icon_url\":\"" + icon + "\"}";
    }

    /**
     * The id and container appear in the click log as trigger_s and container_s.
     */
    private static void send(String... items) {
        Bundle extras = new Bundle();
        extras.putString("id", "m1");
        extras.putString("container", "box");
        extras.putString("items", "[" + String.join(",", items) + "]");
        deliverMessage(extras);
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round because posting may be queued
     * there. It returns whatever is posted, even if that is fewer than count.
     */
    private List<Notification> awaitPosted(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(manager).size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Returns the first notification whose string extra equals value, or throws AssertionError
     * naming the missing value.
     */
    private static Notification find(List<Notification> posted, String key, String value) {
        for (Notification n : posted) {
            if (value.equals(n.extras.getString(key))) return n;
        }
        throw new AssertionError("no " + value);
    }

    /**
     * Fails unless the content intent targets PushTransferActivity, then creates that activity
     * with the saved intent.
     */
    private static Activity tap(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushTransferActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PushTransferActivity.class, intent).create().get();
    }

    @Test
    public void messageIsShownByDisplayTypeAndTapOpensItsUrl() throws Exception {
        initNotifications(null, null);
        // Display types 1, 2 and 3 with a picture, text and no URL respectively. Only two
        // notifications are expected, so the display-type-3 item produces none.
        send(item(1, "Pic", "https://example.test/pic", base + "/img/a.png", base + "/img/a-icon.png"),
                item(2, "Text", "https://example.test/text", "", ""),
                item(3, "None", "", "", ""));
        List<Notification> posted = awaitPosted(2);
        // An extra idle before checking the count makes sure the third item was not merely late.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(manager).size());

        Notification picture = find(posted, Notification.EXTRA_TEMPLATE, BIG_PICTURE);
        assertEquals("Pic", picture.extras.getString(Notification.EXTRA_TITLE_BIG));
        // The icon URL under /img/ loaded, so the picture notification has a large icon.
        assertNotNull(picture.getLargeIcon());
        Notification text = find(posted, Notification.EXTRA_TEMPLATE, BIG_TEXT);
        assertEquals("Text", text.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Body Text", text.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertTrue(logged("action_s=are_notifications_enabled"));

        Activity activity = tap(text);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.test/text", opened.getDataString());
        // The activity finishes itself after starting the VIEW intent.
        assertTrue(activity.isFinishing());
        assertTrue(logged("action_s=click, container_s=box, name_s=_push, trigger_s=m1, type_s=2"));
    }

    @Test
    public void failedPictureFallsBackToTextLayoutWithProviderIcons() throws Exception {
        initNotifications(null, new NotificationPlugin() {
            @Override
            public NotificationResources getNotifyResources(int type) {
                NotificationResources r = new NotificationResources();
                r.iconResId = android.R.drawable.star_on;
                r.largeIconResId = android.R.drawable.star_big_on;
                r.channelId = "promo";
                r.channel = new NotificationChannel("promo", "Promo", NotificationManager.IMPORTANCE_LOW);
                return r;
            }
        });
        // /missing.png is outside /img/, so the picture download fails while the icon under /img/
        // succeeds. The notification falls back to the BigText layout.
        send(item(1, "Lost", "", base + "/missing.png", base + "/img/b-icon.png"));
        Notification n = find(awaitPosted(1), Notification.EXTRA_TEMPLATE, BIG_TEXT);
        // The small icon and channel come from the plugin's NotificationResources, not from the
        // config's icon.
        assertEquals(android.R.drawable.star_on, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertEquals("promo", n.getChannelId());
    }

    @Test
    public void eachNotificationKeepsItsOwnIdAndIntent() throws Exception {
        initNotifications("https://official.test/", null);
        send(item(2, "One", "", "", ""), item(2, "Two", "https://example.test/2", "", ""));
        List<Notification> posted = awaitPosted(2);
        assertEquals(2, posted.size());
        Notification one = find(posted, Notification.EXTRA_TITLE_BIG, "One");
        Notification two = find(posted, Notification.EXTRA_TITLE_BIG, "Two");
        // Distinct request codes keep the two PendingIntents from replacing each other, so each
        // tap carries its own extras.
        assertNotEquals(shadowOf(one.contentIntent).getRequestCode(), shadowOf(two.contentIntent).getRequestCode());
        // extra_arg1 carries the item's title in the saved intent.
        assertEquals("Two", shadowOf(two.contentIntent).getSavedIntent().getStringExtra("extra_arg1"));

        // Without its own URL the tap opens the official URL.
        Intent opened = shadowOf(tap(one)).getNextStartedActivity();
        assertEquals("https://official.test/", opened.getDataString());
    }
}
