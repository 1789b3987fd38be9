package com.peltevio.sdk.push;

/**
 * The ids PushSdk was initialized with.
 */
public interface PushConfig {
    int getAppId();

    int getSenderId();

    String getAppKey();

    int getEnv();

    boolean isDebug();
}
