package com.peltevio.sdk.push;

import com.peltevio.sdk.push.fcm.FcmTokenStore;

/**
 * Brings back what an earlier run stored before the push parts start: the FCM token FcmTokenStore
 * kept goes to PushManager.
 */
public class PushBootstrap {
    public static void init() {
        PushManager.getInstance().updateToken(FcmTokenStore.getRefreshToken());
    }
}
