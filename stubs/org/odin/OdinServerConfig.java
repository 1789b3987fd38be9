// Stand-in for the risk-scoring service's server configuration (an outside SDK): the app's
// subclass (OCB) names the three servers the service would report device and user data to.
package org.odin;

public abstract class OdinServerConfig {

    public abstract String getDeviceStableUrl();

    public abstract String getDeviceDynamicUrl();

    public abstract String getUserUrl();
}
