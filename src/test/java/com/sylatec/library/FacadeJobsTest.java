/*
 * Sets manifest meta-data naming GameSdk and a game_region value, initializes AppContext and makes
 * a live Activity the provider's current activity. The tests then call SylaTecSDK's static methods
 * and read back the intents started and the system state involved. Share calls are expected to
 * start from that activity, and openURL from the application.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;
import app.io.IoUtils;

/** The facade's identity, settings, share and web jobs, as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class FacadeJobsTest {

    /**
     * Its class name goes into the SylatecSDK_Name meta-data.
     */
    public static class GameSdk extends BaseSylaTecSDK {
    }

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("SylatecSDK_Name", GameSdk.class.getName());
        meta.putString("game_region", "north");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        AppContext.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The share checks read started intents from this activity's shadow, so it must be set
        // before they run.
        BaseSylaTecProvider.currentActivity = activity;
    }

    @Test
    public void identityAndSettings() {
        assertEquals("north", SylaTecSDK.getAsmParameter("game_region"));
        // A key absent from the meta-data gives an empty string, not null.
        assertEquals("", SylaTecSDK.getAsmParameter("no_such_key"));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country decides isEurope: fr counts, us does not.
        shadowOf(tm).setSimCountryIso("fr");
        assertTrue(SylaTecSDK.isEurope());
        shadowOf(tm).setSimCountryIso("us");
        assertFalse(SylaTecSDK.isEurope());

        assertFalse(SylaTecSDK.isWeixinInstalled());
        // Installing a package named com.tencent.mm in the Robolectric package manager is enough
        // to make isWeixinInstalled true.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        assertTrue(SylaTecSDK.isWeixinInstalled());
    }

    @Test
    public void shareAndWebPage() {
        SylaTecSDK.shareText("Share with", "my subject", "my text");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the inner intent in EXTRA_INTENT, where the subject and text are
        // checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("my subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("my text", send.getStringExtra(Intent.EXTRA_TEXT));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap compressed to PNG gives real image bytes to share.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SylaTecSDK.shareImage(png.toByteArray());
        Intent image = shadowOf(activity).getNextStartedActivity();
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The image is written to share.png in the activity's files directory. It is offered
        // through a content Uri whose authority is the package name plus .share.provider.
        assertEquals(app.getPackageName() + ".share.provider", uri.getAuthority());
        assertTrue(new File(activity.getFilesDir(), "share.png").length() > 0);

        SylaTecSDK.openURL("http://127.0.0.1/help");
        // openURL starts SylaTecWebActivity from the application, passing the URL in EXTRA_TEXT.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(SylaTecWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/help", web.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void readStringKeepsEveryChunk() throws Exception {
        StringBuilder text = new StringBuilder();
        // 3000 digits cycling 0 to 9. A reader that lost or repeated a chunk of a longer stream
        // would change the result.
        for (int i = 0; i < 3000; i++) {
            text.append(i % 10);
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        assertEquals(text.toString(), IoUtils.readString(new ByteArrayInputStream(bytes), "utf8"));
    }
}
