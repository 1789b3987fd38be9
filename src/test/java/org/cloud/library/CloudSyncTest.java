/*
 * Serves the test data directory over CloudServerStub, points the manifest's cloud URLs at it and
 * runs CloudSync.init with a config that reads those URLs back through Configurations. The test
 * then pumps the main looper until the levels.json update arrives. It checks attribute values and
 * defaults, file content and path, which update listeners fired, and that an experiment became
 * active. The server is stopped in a finally block.
 */
package org.cloud.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cloud.server.CloudServerStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.catalog.ExperimentCenter;
import app.core.AppContext;
import com.sylatec.library.BaseSylaTecSDK;
import com.sylatec.library.util.Configurations;

/** CloudSync.init against the server stand-in and its shipped data, read back through the facade. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * Gives the test an instance of BaseSylaTecSDK's listener registration and cloud getters;
     * nothing is overridden.
     */
    static class GameSdk extends BaseSylaTecSDK {
    }

    @Test
    public void initSyncsAttributesExperimentsAndFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The same directory is read at the end to get the expected levels.json content, so the
        // check compares against what the server serves.
        File data = new File(CloudServerStub.DEFAULT_DATA_DIR);
        CloudServerStub stub = new CloudServerStub(data);
        stub.start(0);
        try {
            Bundle meta = new Bundle();
            meta.putString("CLOUD_ATTRIBUTE_URL", stub.url("/attributes"));
            meta.putString("CLOUD_FILE_URL", stub.url("/files"));
            // The URLs go into meta-data before Configurations.init, whose values the config below
            // returns.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData = meta;
            Configurations.init(app);
            GameSdk sdk = new GameSdk();
            // A copy-on-write list accepts listener adds from another thread while the wait loop
            // reads it.
            List<String> told = new CopyOnWriteArrayList<>();
            // "other" is registered but never expected to fire; the final set check holds only
            // "game" and "levels.json".
            for (String name : new String[]{"game", "levels.json", "other"}) {
                sdk.registerCloudUpdateListener(told::add, name);
            }

            CloudSync.init(new CloudSyncConfig() {
                @Override
                public String getAttributeSyncUrl() {
                    return Configurations.get(Configurations.CLOUD_ATTRIBUTE_URL);
                }

                @Override
                public String getFileSyncUrl() {
                    return Configurations.get(Configurations.CLOUD_FILE_URL);
                }
            });
            // Waits up to 30 seconds, idling the main looper so posted work runs and sleeping 20
            // ms between rounds. On timeout the loop just ends, and the assertions below fail
            // instead of the test hanging.
            long end = System.currentTimeMillis() + 30_000;
            while (!told.contains("levels.json") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            // A known key ignores the default, while a missing key returns it.
            assertEquals("40", sdk.getCloudAttributeValue("level_cap", "1"));
            assertEquals("Welcome back, pilot!", sdk.getCloudAttributeValue("welcome_text", ""));
            assertEquals("none", sdk.getCloudAttributeValue("no_such_key", "none"));
            String levels = new String(Files.readAllBytes(new File(data, "files/levels.json").toPath()),
                    StandardCharsets.UTF_8);
            assertEquals(levels, sdk.getCloudFileContent("levels.json"));
            assertTrue(sdk.getCloudFilePath("levels.json").startsWith(app.getFilesDir().getPath()));
            // An unknown file gives "" for both its path and its content.
            assertEquals("", sdk.getCloudFilePath("no_such.json"));
            assertEquals("", sdk.getCloudFileContent("no_such.json"));
            // The TreeSet drops duplicates and order, so a name reported more than once still
            // passes.
            assertEquals(Set.of("game", "levels.json"), new TreeSet<>(told));
            assertTrue(ExperimentCenter.INSTANCE.hasActiveExperiment("level_cap"));
        } finally {
            stub.stop();
        }
    }
}
