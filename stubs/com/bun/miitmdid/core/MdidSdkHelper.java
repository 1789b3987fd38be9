// Stand-in for the MSA (Mobile Security Alliance) OAID SDK: the device's OAID service.
// The device's OAID is derived from its Android id, so it stays the same for the device; a device
// without one does not support OAID. The answer reaches the listener on a worker thread, as the
// service's does.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    /** The answer follows asynchronously through the listener. */
    static final int RESULT_DELAY = 1008614;
    /** This device offers no OAID. */
    static final int DEVICE_NOSUPPORT = 1008611;

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
            // no device identity readable
        }
        final String oaid = TextUtils.isEmpty(androidId) ? null
                : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        if (isLogOn) {
            Log.i("MdidSdk", "InitSdk supported=" + (oaid != null));
        }
        Thread answer = new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (oaid == null) {
                    listener.OnSupport(false, null);
                } else {
                    listener.OnSupport(true, new IdSupplier() {
                        @Override
                        public String getOAID() {
                            return oaid;
                        }
                    });
                }
            }
        }, "mdid-answer");
        answer.setDaemon(true);
        answer.start();
        return oaid == null ? DEVICE_NOSUPPORT : RESULT_DELAY;
    }
}
