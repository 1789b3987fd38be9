/*
 * Drives PushSdk and FcmPushService through Robolectric. Tokens and messages enter as service
 * intents carrying the Firebase messaging actions. The test then checks the token store,
 * PushManager, the registered callback and the lines logged under the "Analytics" tag. setUp
 * clears the static initialized flag and the log, so each test starts uninitialized. The delivery
 * and log helpers are public and static.
 */
package com.peltevio.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.peltevio.sdk.push.fcm.FcmPushService;
import com.peltevio.sdk.push.fcm.FcmTokenStore;
import com.peltevio.sdk.push.model.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.callback.PushCallback;
import app.core.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {
    private final List<String> tokens = new ArrayList<>();
    private final List<PushMessage> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Reflection resets the private static AtomicBoolean. Without this, an initSdk call from
        // an earlier test would leave later initSdk calls with no effect.
        Field f = PushSdk.class.getDeclaredField("initialized");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(null)).set(false);
        ShadowLog.clear();
    }

    public static void deliver(Intent intent) {
        // Creates the service and passes the intent through startCommand, so the action is
        // dispatched as it would be for a delivered token or message.
        Robolectric.buildService(FcmPushService.class, intent).create().startCommand(0, 1);
    }

    public static void deliverToken(String token) {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
    }

    public static void deliverMessage(Bundle extras) {
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(extras));
    }

    public static boolean logged(String text) {
        // Matches substrings of messages under the "Analytics" tag. Callers therefore pass
        // fragments such as "action_s=token," with the trailing comma, to avoid matching longer
        // action names.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private final PushCallback callback = new PushCallback() {
        @Override
        public void onTokenUpdated(String token) {
            tokens.add(token);
        }

        @Override
        public void onMessageReceived(PushMessage message) {
            messages.add(message);
        }
    };

    @Test
    public void initThenTokensReachStoreManagerAndCallbacks() {
        FcmTokenStore.saveRefreshToken("stored-token");
        PushSdk.registerCallback(callback);

        // An app id of -1 is expected not to count as initialization. The config shows -1, yet the
        // next call with 11 still takes effect, while the call with 12 after it is ignored.
        PushSdk.initSdk(-1, 7, 0, "key");
        assertEquals(-1, PushSdk.getConfig().getAppId());
        PushSdk.initSdk(11, 7, 0, "key");
        PushSdk.initSdk(12, 8, 1, "other");
        assertEquals(11, PushSdk.getConfig().getAppId());
        assertEquals("key", PushSdk.getConfig().getAppKey());
        // The token saved before init is handed to the callback during initSdk.
        assertEquals("stored-token", tokens.get(tokens.size() - 1));

        deliverToken("new-token");
        assertEquals("new-token", FcmTokenStore.getRefreshToken());
        assertEquals("new-token", PushManager.getInstance().getToken());
        assertEquals("new-token", tokens.get(tokens.size() - 1));
        assertTrue(logged("action_s=token,"));

        int heard = tokens.size();
        // A token containing BLACKLISTED is expected to be dropped. The store, the manager and the
        // callback keep the earlier token, and only a token_blacklisted event is logged.
        deliverToken("abc:BLACKLISTED");
        assertEquals("new-token", FcmTokenStore.getRefreshToken());
        assertEquals("new-token", PushManager.getInstance().getToken());
        assertEquals(heard, tokens.size());
        assertTrue(logged("action_s=token_blacklisted"));

        Bundle extras = new Bundle();
        extras.putString("id", "m1");
        // Items arrive as a JSON array string in the data extras and are expected to be parsed
        // into PushMessage items.
        extras.putString("items", "[{\"type\":1,\"display_type\":3,\"title\":\"T\"}]");
        deliverMessage(extras);
        assertEquals("T", messages.get(messages.size() - 1).items.get(0).getTitle());
    }

    @Test
    public void appActiveOnlyWithinFifteenSecondsOfFirstUse() {
        Bundle extras = new Bundle();
        extras.putString("google.message_id", "g1");
        extras.putLong("google.sent_time", 1234L);
        extras.putString("container", "box");
        extras.putString("items", "[]");

        // A start 14 s ago is inside the 15 s window, so the message logs app_active alongside
        // sdk_receive_msg.
        PushSdk.startTimeMillis = System.currentTimeMillis() - 14000;
        deliverMessage(extras);
        assertTrue(logged("action_s=app_active, container_s=box"));
        assertTrue(logged("action_s=sdk_receive_msg, container_s=box"));

        ShadowLog.clear();
        // At 16 s only the receive event appears, with google.message_id carried as trigger_s.
        PushSdk.startTimeMillis = System.currentTimeMillis() - 16000;
        deliverMessage(extras);
        assertFalse(logged("app_active"));
        assertTrue(logged("trigger_s=g1"));

        // A message without data logs only app_active, and only inside the window.
        ShadowLog.clear();
        PushSdk.startTimeMillis = System.currentTimeMillis();
        Bundle empty = new Bundle();
        empty.putString("google.message_id", "g2");
        deliverMessage(empty);
        assertTrue(logged("app_active"));
        assertFalse(logged("sdk_receive_msg"));
    }
}
