// Stand-in for the analytics service's server configuration (an outside SDK): the app's subclass
// (ACB) names the two server URLs the service would report to.
package org.alex.analytics;

public abstract class AnalyticsServerConfig {

    public abstract String getServerUrl();

    public abstract String getAdvertisementServerUrl();
}
