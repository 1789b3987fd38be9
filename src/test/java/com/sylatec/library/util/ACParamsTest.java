/*
 * Robolectric tests that decrypt the URL-encoded, Base64, DES-encrypted strings from SylaTecSDK
 * and from ACParams.buildParams back into key/value maps and check them. setUp gives the app
 * manifest meta-data, a version name, an Android id and an installed AppContext, so each expected
 * value is known. decrypt rebuilds the key from the package name alone and undoes the encoding in
 * reverse order.
 */
package com.sylatec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import app.core.AppContext;
import app.oaid.OaidProviderTest;
import app.util.DeviceIdUtil;

import com.sylatec.library.BaseSylaTecSDK;
import com.sylatec.library.SylaTecSDK;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The encrypted request params of ACParams and DesParamsBuilder. */
@RunWith(RobolectricTestRunner.class)
public class ACParamsTest {

    /**
     * Named under SylatecSDK_Name in setUp's meta-data; it needs no members of its own.
     */
    public static class Sdk extends BaseSylaTecSDK {
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("SylatecSDK_Name", Sdk.class.getName());
        // Robolectric's mutable package info lets the test set the meta-data and version name that
        // the code under test reads back; "1.2.3" is expected as app_version.
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = meta;
        info.versionName = "1.2.3";
        // This fixed id is what android_id must decrypt to when the caller does not supply one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // "ch9" is the value expected as channel_id in the common params.
        AppContext.install(app, 7, "ch9", true, "app1", 0, 0);
        OaidProviderTest.reset();
    }

    /** Decrypts with the key of an unsigned app: the MD5 hex of its package name. */
    private Map<String, String> decrypt(String param) throws Exception {
        // Undo the encoding in reverse order: URL decoding first, then Base64.
        byte[] data = Base64.getDecoder().decode(URLDecoder.decode(param, "UTF-8"));
        // %032x left-pads to 32 hex digits, so a digest starting with byte 0x0a gives "0a…" rather
        // than "a…". DESKeySpec uses only the first 8 bytes of that text.
        String key = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(app.getPackageName().getBytes(StandardCharsets.UTF_8))));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        Map<String, String> map = new HashMap<>();
        // Each pair splits at its first '=', so a value that itself contains '=' is kept whole.
        for (String pair : new String(cipher.doFinal(data), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    @Test
    public void mParamsCarryScoresAndDeviceIds() throws Exception {
        Map<String, String> m = decrypt(SylaTecSDK.getMParams());
        assertEquals("-1", m.get("commonScore"));
        assertEquals(DeviceIdUtil.getDeviceId(app), m.get("shumeng_id"));
        assertEquals("a1b2c3d4", m.get("android_id"));
        // mac_addr is only required to parse as a JSON array; the constructor throws otherwise,
        // which fails the test.
        new JSONArray(m.get("mac_addr"));
        // Four keys are checked by value, but there must be exactly seven, so an added or dropped
        // key fails here.
        assertEquals(7, m.size());
    }

    @Test
    public void commonDesParamsCarryIdsChannelVersionDeviceAndOaid() throws Exception {
        Map<String, String> m = decrypt(SylaTecSDK.getCommonDesParams());
        assertEquals(AppContext.getClientId(), m.get("client_id"));
        assertEquals("ch9", m.get("channel_id"));
        assertEquals("1.2.3", m.get("app_version"));
        assertEquals(android.os.Build.MODEL, m.get("model"));
        // An absent oaid key also fails, because get returns null and isEmpty throws.
        assertFalse(m.get("oaid").isEmpty());
    }

    @Test
    public void callerKeysAreKeptAndOnlyAbsentIdsFilled() throws Exception {
        // buildParams is private, so it is reached by reflection; invoking with a null receiver
        // works only because it is static.
        Method build = ACParams.class.getDeclaredMethod("buildParams", Context.class, Bundle.class);
        build.setAccessible(true);
        Bundle extra = new Bundle();
        extra.putString("shumeng_id", "mine");
        // An empty value still counts as present: the builder must keep "" rather than fill in the
        // device's id.
        extra.putString("android_id", "");
        Map<String, String> m = decrypt((String) build.invoke(null, app, extra));
        assertEquals("mine", m.get("shumeng_id"));
        assertEquals("", m.get("android_id"));
        // The extra bundle has no mac_addr, so getString returns null and this expects no mac_addr
        // in the output; the three keys are the two given plus one the builder adds.
        assertEquals(extra.getString("mac_addr"), m.get("mac_addr"));
        assertEquals(3, m.size());
        // With no bundle at all, android_id is filled from the device.
        assertEquals("a1b2c3d4", decrypt((String) build.invoke(null, app, null)).get("android_id"));
    }
}
