/*
 * Reads and writes two FCM-related token strings in PreferenceStore under separate keys. The
 * getters resolve the store through AppContext's context, while the setters pass only a key and a
 * value. saveRefreshToken is called from FcmPushService.onNewToken.
 */
package com.peltevio.sdk.push.fcm;

import app.core.AppContext;
import app.storage.PreferenceStore;

public class FcmTokenStore {

	public static String getRefreshToken() {
		return PreferenceStore.getString(AppContext.getContext(), "_fcm_refresh_token");
	}

	public static void saveRefreshToken(String refreshToken) {
		PreferenceStore.putString("_fcm_refresh_token", refreshToken);
	}

	public static String getJpushToken() {
		return PreferenceStore.getString(AppContext.getContext(), "_fcm_refresh_token_jpush");
	}

	public static void saveJpushToken(String refreshToken) {
		PreferenceStore.putString("_fcm_refresh_token_jpush", refreshToken);
	}
}
