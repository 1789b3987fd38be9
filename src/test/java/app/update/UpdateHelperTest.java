/*
 * Checks that UpdateHelper offers an update only when the stored update version code is above the
 * installed one. With the installed code at 5, a stored 5 opens nothing. A later record with 6
 * starts a view intent for the stored URL.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.List;

import org.cloud.library.data.model.ConfigRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;
import app.db.DbManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    @Test
    public void onlyANewerVersionCodeOpensTheUpdateUrl() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DbManager.initialize();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.setLongVersionCode(5);
        // The URL record is saved only here and must still be found after the version code is
        // replaced by the second save.
        DbManager.saveAndNotify(List.of(new ConfigRecord("update", UpdateHelper.KEY_VERSION_CODE, "5", 1L),
                new ConfigRecord("update", UpdateHelper.KEY_URL, "https://example.com/game.apk", 1L)));

        assertFalse(UpdateHelper.canUpdate(app));
        UpdateHelper.checkUpdate(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only the version code is saved again, with 2L in the last field. The URL from the first
        // save is expected to remain.
        DbManager.saveAndNotify(List.of(new ConfigRecord("update", UpdateHelper.KEY_VERSION_CODE, "6", 2L)));
        assertTrue(UpdateHelper.canUpdate(app));
        UpdateHelper.checkUpdate(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/game.apk", opened.getDataString());
        // The intent is started from the application context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
