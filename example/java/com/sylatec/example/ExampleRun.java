package com.sylatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sylatec.library.SylaTecSDK;

import java.io.File;

import org.cloud.server.CloudServerStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.core.AppContext;

/**
 * Starts the example app under Robolectric against the server stand-in on loopback (the port the
 * manifest's meta-data names), opens its main screen, waits for the SDK's background work and
 * prints what the SDK did.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static CloudServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudServerStub(new File(CloudServerStub.DEFAULT_DATA_DIR));
        server.start(18765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ExampleActivity.class).setup();

        // the registration and the cloud sync run in the background: wait for them, 20 s at most
        String file = "";
        for (int i = 0; i < 200 && (!AppContext.isRegistered() || file.isEmpty()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            file = SylaTecSDK.getCloudFileContent("levels.json");
        }

        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.sylatec.initCompleted".equals(sent.getAction())) {
                System.out.println("init broadcast: " + sent.getAction() + " to " + sent.getPackage());
            }
        }
        System.out.println("client id: " + SylaTecSDK.getCID() + (SylaTecSDK.isNewUser() ? " (new user)" : ""));
        System.out.println("app id: " + SylaTecSDK.getAppId() + ", channel: " + SylaTecSDK.getChannelID());
        System.out.println("registered: " + AppContext.isRegistered()
                + " (server has it: " + server.isRegistered(SylaTecSDK.getCID()) + ")");
        System.out.println("cloud attribute level_cap: " + SylaTecSDK.getCloudAttributeValue("level_cap", "none"));
        System.out.println("cloud file levels.json at " + SylaTecSDK.getCloudFilePath("levels.json") + ": " + file);
        System.out.println("update available: " + SylaTecSDK.canUpdate());

        // reading level_cap began the experiment tagged with it: events now carry its name
        shadowOf(Looper.getMainLooper()).idle();
        SylaTecSDK.logLogin();
        System.out.println("events the analytics stand-in logged:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            System.out.println("  " + item.msg);
        }
    }
}
