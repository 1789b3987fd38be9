package org.hera.crash.upload;

/**
 * What the crash reports say about the app they come from: its channel, client id and version.
 */
public class CrashUploadConfig {

    public final String channelId;
    public final String clientId;
    public final String appVersionName;

    public CrashUploadConfig(final String channelId, final String clientId, final String appVersionName) {
        this.channelId = channelId;
        this.clientId = clientId;
        this.appVersionName = appVersionName;
    }
}
