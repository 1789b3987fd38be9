/*
 * Receives FCM callbacks and turns them into push handling and logged events. For a data message
 * it records the send time, parses the payload into a PushMessage, logs an sdk_receive_msg event
 * and then lets the message handle itself. If a message arrives within 15 seconds of PushSdk
 * loading, an app_active event carrying the elapsed milliseconds is logged first. New tokens are
 * logged, saved through FcmTokenStore and forwarded to PushManager, unless they contain
 * BLACKLISTED.
 */
package com.peltevio.sdk.push.fcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltevio.sdk.push.PushManager;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.model.PushMessage;

import app.message.PushMessageParser;
import app.storage.PreferenceStore;

public class FcmPushService extends FirebaseMessagingService {

	private void forwardToken(String token) {
		PushManager.getInstance().updateToken(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		long now = System.currentTimeMillis();
		// Time since PushSdk's class loaded. For example, a load at 1,000,000 ms and a message at
		// 1,009,500 ms give 9500, which passes the 15000 check below.
		long spent = now - PushSdk.startTimeMillis;
		PushMessage pushMessage = null;
		// When remoteMessage.getData() is empty nothing is parsed, pushMessage stays null, and only
		// app_active can be logged.
		if (remoteMessage.getData().size() > 0) {
			long sendTime = remoteMessage.getSentTime();
			PreferenceStore.putString("_server_time", String.valueOf(sendTime));
			pushMessage = PushMessageParser.parse(remoteMessage.getData(), sendTime);
		}
		if (spent <= 15000) {
			Bundle bundle = new Bundle();
			bundle.putString("name_s", "_push");
			bundle.putString("action_s", "app_active");
			bundle.putString("to_destination_s", String.valueOf(spent));
			// container_s is added only when parsing produced a message.
			if (pushMessage != null) {
				bundle.putString("container_s", pushMessage.container);
			}
			PushSdk.getAlexLogWatcher().log(67244405, bundle);
		}
		if (remoteMessage.getData().size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("name_s", "_push");
			bundle.putString("action_s", "sdk_receive_msg");
			bundle.putString("trigger_s", remoteMessage.getMessageId());
			if (pushMessage != null) {
				bundle.putString("container_s", pushMessage.container);
			}
			PushSdk.getAlexLogWatcher().log(67244405, bundle);
			// handle() runs after the receive event has been logged, so the log entry is made even
			// if handling throws.
			if (pushMessage != null) {
				pushMessage.handle();
			}
		}
		remoteMessage.getNotification();
	}

	@Override
	public void onNewToken(String token) {
		// Null or empty tokens are ignored entirely.
		if (TextUtils.isEmpty(token)) return;
		// A token containing BLACKLISTED is only logged. It is neither saved nor forwarded.
		if (token.contains("BLACKLISTED")) {
			Bundle bundle = new Bundle();
			bundle.putString("name_s", "_push");
			bundle.putString("action_s", "token_blacklisted");
			PushSdk.getAlexLogWatcher().log(67244405, bundle);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("name_s", "_push");
		bundle.putString("action_s", "token");
		PushSdk.getAlexLogWatcher().log(67244405, bundle);
		// The token is saved before being forwarded, so getRefreshToken already returns it while
		// PushManager processes the update.
		FcmTokenStore.saveRefreshToken(token);
		PreferenceStore.putString("_fcm_token", "");
		forwardToken(token);
	}
}
