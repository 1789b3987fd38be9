/*
 * Builds an encrypted, URL-encoded parameter string describing the device. getMParams puts the
 * common and business risk scores and cheating levels from RiskScore into a Bundle. buildParams
 * then adds a device id, a JSON list of network interfaces with their MAC addresses, and the
 * Android id, unless the caller already supplied those keys. The key=value pairs are joined with
 * &, encrypted with the key from SignKeyProvider, encoded by CryptoUtil and finally URL-encoded as
 * UTF-8.
 */
package com.sylatec.library.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.address.MacAddressUtil;
import app.core.AppContext;
import app.network.AppInterfaces;
import app.util.AndroidIdUtil;
import app.util.CryptoUtil;
import app.util.DeviceIdUtil;
import app.util.SignKeyProvider;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.odin.RiskScore;

public class ACParams {

    private static String shumengIdKey = "shumeng_id";
    private static String macAddrKey = "mac_addr";
    private static String androidIdKey = "android_id";

    /**
     * Produces a JSON array with one object per interface holding its name, formatted MAC and up
     * flag. An empty interface list yields "[]" and any exception yields null.
     */
    private static String getInterfacesJson() {
        try {
            JSONArray jsonArray = new JSONArray();
            ArrayList<AppInterfaces.NetInterface> netInterfaces = AppInterfaces.getInterfaces();
            if (!netInterfaces.isEmpty()) {
                int size = netInterfaces.size();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = new JSONObject();
                    AppInterfaces.NetInterface netInterface = netInterfaces.get(i);
                    String mac = MacAddressUtil.from(netInterface.address).format();
                    jsonObject.put("name", netInterface.name);
                    jsonObject.put("mac", mac);
                    jsonObject.put("up", netInterface.up);
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray.toString();
        } catch (Exception ignore) {
            return null;
        }
    }

    // Joins the device ids and extras into a query string, encrypts it and URL-encodes the result.
    private static String buildParams(Context context, Bundle extra){
        if (extra == null) {
            extra = new Bundle();
        }
        // Caller-supplied values win, and each default is computed only when its key is absent.
        if (!extra.containsKey(shumengIdKey)) {
            extra.putString(shumengIdKey, DeviceIdUtil.getDeviceId(context));
        }
        if (!extra.containsKey(macAddrKey)) {
            // If getInterfacesJson failed, null is stored here and later appended as the text
            // null.
            extra.putString(macAddrKey, getInterfacesJson());
        }
        if (!extra.containsKey(androidIdKey)) {
            extra.putString(androidIdKey, AndroidIdUtil.getAndroidId(context));
        }
        StringBuilder params = new StringBuilder();
        boolean first = true;
        // Pairs follow the Bundle's key-set iteration order, which is not sorted. Empty keys are
        // skipped without disturbing where the & separators go.
        Set<String> keys = extra.keySet();
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // getString yields null for a missing or non-String value, which StringBuilder appends
            // as null. A String entry such as commonScore="80" appends commonScore=80.
            String value = extra.getString(key);
            if (!first) {
                params.append("&");
            } else {
                first = false;
            }
            params.append(key);
            params.append("=");
            params.append(value);
        }
        // The whole joined string is encrypted at once, and URL encoding then makes the encoded
        // ciphertext usable in a query. If UTF-8 encoding throws, an empty string is returned.
        String encrypted = CryptoUtil.encode(CryptoUtil.encrypt(params.toString(), SignKeyProvider.getKey()));
        try {
            return URLEncoder.encode(encrypted, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMParams(){
        Bundle bundle = new Bundle();
        RiskScore.Report score = RiskScore.get();
        RiskScore.Score  common = score.getCommon();
        RiskScore.Score  biz    = score.getBiz();

        // Each number is converted with String.valueOf because buildParams reads values only
        // through getString.
        bundle.putString("commonScore", String.valueOf(common.getScore()));
        bundle.putString("commonCheatingLevel", String.valueOf(common.getCheatingLevel()));
        bundle.putString("bizScore", String.valueOf(biz.getScore()));
        bundle.putString("bizCheatingLevel", String.valueOf(biz.getCheatingLevel()));
        return buildParams(AppContext.getContext(), bundle);
    }
}
