// Stand-in for the risk-scoring service (an outside SDK): init keeps the app's server config and
// logs its URLs. It contacts no server, so the device stays unscored (see RiskScore).
package org.odin;

import android.app.Application;
import android.util.Log;

public final class Odin {

    private static volatile OdinServerConfig serverConfig;

    private Odin() {
    }

    public static void init(Application application, Class<? extends OdinServerConfig> configClass) {
        try {
            serverConfig = configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create server config " + configClass.getName(), e);
        }
        Log.i("Odin", "init " + application.getPackageName()
                + " device_stable=" + serverConfig.getDeviceStableUrl()
                + " device_dynamic=" + serverConfig.getDeviceDynamicUrl()
                + " user=" + serverConfig.getUserUrl());
    }
}
