/*
 * Supplies the analytics library with its two server addresses, each read from the shared
 * Configurations store whenever the library asks.
 */
package com.sylatec.library;

import com.sylatec.library.util.Configurations;

import org.alex.analytics.AnalyticsServerConfig;

public class ACB extends AnalyticsServerConfig{
    @Override
    public String getAdvertisementServerUrl() {
        return Configurations.get("ALEX_ADVERTISEMENT_URL");
    }

    @Override
    public String getServerUrl() {
        return Configurations.get("ALEX_URL");
    }
}
