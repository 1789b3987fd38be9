/*
 * Holds the push SDK's process-wide configuration and starts its components once. initSdk
 * validates the ids, stores them in an anonymous PushConfig, then starts PushBootstrap,
 * PushManager, PushModule and PushCallbackRegistry in that order. Until that succeeds, getConfig
 * hands out emptyConfig, with -1 ids and an empty key. Events are reported through
 * getAlexLogWatcher, which forwards them to AppContext.logEvent under the "push" category.
 * startTimeMillis is fixed when the class loads, and FcmPushService measures message arrival
 * against it.
 */
package com.peltevio.sdk.push;

import android.os.Bundle;

import androidx.annotation.Keep;

import app.callback.PushCallback;
import app.core.AppContext;

import java.util.concurrent.atomic.AtomicBoolean;

public class PushSdk {

	public static long startTimeMillis = System.currentTimeMillis();

	/**
	 * Set by the first initSdk call that gets through, and cleared again when that call's
	 * parameters are rejected.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);

	private static PushConfig config;
	private static PushConfig emptyConfig = new PushConfig() {
		@Override
		public int getAppId() {
			return -1;
		}

		@Override
		public int getSenderId() {
			return -1;
		}

		@Override
		public String getAppKey() {
			return "";
		}

		@Override
		public int getEnv() {
			return -1;
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public String toString() {
			return "sEmptyConfig";
		}
	};

	private static IPushAlexLogger alexLogWatcher = new IPushAlexLogger() {
		@Override
		public void log(int eventId, Bundle extra) {
			AppContext.logEvent("push", eventId, extra);
		}
	};

	public static PushConfig getConfig() {
		return config == null ? emptyConfig : config;
	}

	public static void init(int appId, int senderId, int env) {
		initSdk(appId, senderId, env, null);
	}

	/**
	 * 只初始化一次；参数无效时重置标记，允许再次初始化
	 */
	public static void initSdk(int appId, int senderId, int env, String appKey) {
		// compareAndSet lets exactly one caller through. A concurrent call made while the first is
		// still validating returns without initializing, even if the first is then rejected.
		if (!initialized.compareAndSet(false, true)) {
			return;
		}
		// Zero passes checkParams and only negative values fail. Resetting the flag lets a later
		// call with valid values succeed.
		if (!checkParams(appId, senderId, env)) {
			initialized.set(false);
			return;
		}
		// The config is stored before any component starts, so a getConfig call made during
		// startup returns these values rather than emptyConfig.
		setConfig(appId, senderId, appKey, env);
		PushBootstrap.init();
		PushManager.getInstance().start();
		PushModule.getInstance().start();
		PushCallbackRegistry.getInstance().start();
	}

	private static void setConfig(int appId, int senderId, String appKey, int env) {
		// When reached through init, appKey is null, so getAppKey returns null here, unlike
		// emptyConfig's empty string.
		PushSdk.config = new PushConfig() {
			@Override
			public int getAppId() {
				return appId;
			}

			@Override
			public int getSenderId() {
				return senderId;
			}

			@Override
			public String getAppKey() {
				return appKey;
			}

			@Override
			public int getEnv() {
				return env;
			}

			@Override
			public boolean isDebug() {
				return false;
			}
		};
	}

	public static void registerCallback(PushCallback callback) {
		PushCallbackRegistry.getInstance().register(callback);
	}

	private static boolean checkParams(int appId, int senderId, int env) {
		if (appId < 0) {
			return false;
		}
		if (senderId < 0) {
			return false;
		}
		if (env < 0) {
			return false;
		}
		return true;
	}

	@Keep
	public static IPushAlexLogger getAlexLogWatcher() {
		return alexLogWatcher;
	}
}
