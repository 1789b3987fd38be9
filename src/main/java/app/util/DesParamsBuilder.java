/*
 * Assembles a fixed, ordered set of client, device and app fields into one query string, then
 * turns it into a single URL-safe token. The string is DES-encrypted with the key from
 * SignKeyProvider, Base64-encoded through CryptoUtil, and finally URL-encoded. The single shared
 * instance holds no fields.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import app.oaid.OaidProvider;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common request params (client, device and Android ids, channel, app version, device model
 * and OS, OAID) as a query string, encrypted and encoded the way ACParams does it.
 */
public class DesParamsBuilder {
    private static final DesParamsBuilder INSTANCE = new DesParamsBuilder();

    private DesParamsBuilder() {
    }

    public static DesParamsBuilder getInstance() {
        return INSTANCE;
    }

    /** extra, when not empty, is appended to the query string as it is ("k=v&k2=v2"). */
    public String build(Context context, String clientId, String channelId, String extra) {
        // LinkedHashMap keeps insertion order, so the fields appear in the query in the order they
        // are put here.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("client_id", clientId);
        params.put("channel_id", channelId);
        params.put("shumeng_id", DeviceIdUtil.getDeviceId(context));
        params.put("android_id", AndroidIdUtil.getAndroidId(context));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("app_version", info.versionName);
            params.put("app_version_code", String.valueOf(info.versionCode));
        } catch (Exception e) {
            params.put("app_version", "");
            params.put("app_version_code", "");
        }
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        params.put("oaid", OaidProvider.getOaid());
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Keys and values are joined as they are, without URL-encoding, and a null value is
            // appended as the text null.
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!TextUtils.isEmpty(extra)) {
            query.append('&').append(extra);
        }
        // If encryption fails, CryptoUtil.encrypt returns no bytes, so the Base64 text is empty
        // and build returns an empty string.
        String encrypted = CryptoUtil.encode(CryptoUtil.encrypt(query.toString(), SignKeyProvider.getKey()));
        try {
            // URL-encoding is needed because Base64 output can contain +, / and =, which carry
            // meaning in a URL.
            return URLEncoder.encode(encrypted, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
