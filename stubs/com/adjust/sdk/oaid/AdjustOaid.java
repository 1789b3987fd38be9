// Stand-in for Adjust's OAID plugin: it reads the device's OAID from the OAID service
// (com.bun MdidSdkHelper, itself a stand-in) and writes it to logcat under the tag "Adjust".
package com.adjust.sdk.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class AdjustOaid {
    public static void readOaid(Context context) {
        MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
                String oaid = isSupported && idSupplier != null ? idSupplier.getOAID() : null;
                Log.i("Adjust", "oaid=" + oaid);
            }
        });
    }
}
