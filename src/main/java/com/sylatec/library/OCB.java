/*
 * Supplies the Odin server configuration with its device-stable, device-dynamic and user
 * endpoints, each getter reading Configurations.get under its own key on every call.
 */
package com.sylatec.library;

import com.sylatec.library.util.Configurations;

import org.odin.OdinServerConfig;

public class OCB extends OdinServerConfig {
    @Override
    public String getDeviceStableUrl() {
        return Configurations.get(Configurations.ODIN_DEVICE_STABLE_URL);
    }

    @Override
    public String getDeviceDynamicUrl() {
        return Configurations.get(Configurations.ODIN_DEVICE_DYNAMIC_URL);
    }

    @Override
    public String getUserUrl() {
        return Configurations.get(Configurations.ODIN_USER_URL);
    }
}
