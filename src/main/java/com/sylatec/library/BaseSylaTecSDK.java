/*
 * Abstract base for the SDK facade a game calls to report analytics events, share text or images,
 * read cloud and manifest configuration, and trigger update checks. Most public log methods build
 * an Android Bundle whose keys carry a type suffix (_s for strings, _l for int or long values, _d
 * for doubles) and pass it with a numeric event id to one static logger. The private helpers
 * replace empty values with the client id, "unknown" or "-1", so those fields are never sent
 * blank. State shared by every instance includes a cached screen resolution, per-ad-type show
 * timestamps that later close and click events turn into durations, and a status collector.
 * Sharing depends on the provider's current activity, and app id, channel and client id come from
 * AppContext.
 */
package com.sylatec.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.analytics.EventLogger;
import app.core.AppContext;
import app.io.IoUtils;
import androidx.core.content.FileProvider;
import app.update.UpdateHelper;
import app.util.CountryCodeHelper;
import app.util.DesParamsBuilder;
import app.util.EuropeCountryChecker;
import app.codec.StringCodec;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.sylatec.library.util.ACParams;
import com.sylatec.library.util.CurrencyTypeCheckUtils;
import com.sylatec.library.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.alex.analytics.AnalyticsFactory;
import org.cloud.library.CloudConfig;

public abstract class BaseSylaTecSDK {

	/**
	 * Maps the numeric gender code to a one-letter code: 0 gives "O", 1 gives "M" and 2 gives "F".
	 * Any other value throws IllegalArgumentException, so logRegister with gender_type 3 fails
	 * before it sends anything.
	 */
	private String genderCode(int sex) {
		switch (sex) {
			case 0: {
				return "O";
			}
			case 1: {
				return "M";
			}
			case 2: {
				return "F";
			}
		}
		throw new IllegalArgumentException("illegal gender type " + sex);
	}

	/**
	 * An empty or null account id falls back to the client id from AppContext. Callers that have
	 * no account pass "" and so always report the client id.
	 */
	private String accountIdOrDefault(String accountId) {
		return TextUtils.isEmpty(accountId) ? AppContext.getClientId() : accountId;
	}

	public BaseSylaTecSDK() {
	}

	/**
	 * This one static logger handles every analytics event in the class. Only the logByAdjust
	 * overloads send events through Adjust instead.
	 */
	private static EventLogger analytics = AnalyticsFactory.getLogger("GameOpe");

	public static final String EXTRA_PUSH_BODY = "PUSH_BODY";

	/**
	 * Sent once per install, by logMainPageShow, while the shared-preference flag still reports a
	 * first entry.
	 */
	private void logMainPageFirstEnter() {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		analytics.logEvent(84048501, bundle);
	}

	/**
	 * Shared body for the quest overloads that take no ids. The account id falls back to the
	 * client id, the account level is fixed at "-1" and the server id is fixed at "unknown".
	 * completeTime is passed through unchanged, and the callers use -1 when no duration is known.
	 */
	private void logQuestEvent(int quest_index, String quest_status, String quest_type, String quest_id, String quest_name, int progress, int times, long completeTime) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("quest_id_s", valueOrUnknown(quest_id));
		bundle.putString("quest_status_s", valueOrUnknown(quest_status));
		bundle.putString("quest_type_s", valueOrUnknown(quest_type));
		bundle.putString("account_level_s", levelOrMinusOne(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("quest_name_s", valueOrUnknown(quest_name));
		bundle.putInt("quest_index_l", quest_index);

		bundle.putInt("progress_l", progress);
		bundle.putInt("times_l", times);
		bundle.putLong("complete_time_l", completeTime);
		analytics.logEvent(84046965, bundle);
	}

	/**
	 * Variant of the quest event for callers that supply role, server and account ids. It uses the
	 * same event id as logQuestEvent but omits name, progress, times, level and complete time.
	 */
	private void logQuestEventWithIds(int quest_index, String quest_status, String quest_id, String quest_type,
									   String role_id, String server_id, String account_id) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putInt("quest_index_l", quest_index);
		bundle.putString("quest_status_s", valueOrUnknown(quest_status));
		bundle.putString("quest_id_s", valueOrUnknown(quest_id));
		bundle.putString("quest_type_s", valueOrUnknown(quest_type));
		bundle.putString("role_id_s", valueOrUnknown(role_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		analytics.logEvent(84046965, bundle);
	}

	/**
	 * Shared body for logPaySuccess and the short logSubscribe overload. The account level is
	 * fixed at "-1" and the server id at "unknown". iap_id is sent under the key iap_name_s.
	 */
	private void logPaymentEvent(String transaction_id, String payment_type, String currency_type, double real_coin_num, long virtual_coin_num, String iap_id, long iap_num) {
		// A currency code that CurrencyTypeCheckUtils rejects is reported as "unknown" instead of
		// being sent as given.
		boolean isValidCurrencyType = CurrencyTypeCheckUtils.isValidCurrencyType(currency_type);
		String safeCurrencyType = isValidCurrencyType ? currency_type : "unknown";
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("transaction_id_s", valueOrUnknown(transaction_id));
		bundle.putString("payment_type_s", valueOrUnknown(payment_type));

		bundle.putString("currency_type_s", valueOrUnknown(safeCurrencyType));
		bundle.putDouble("real_coin_num_d", real_coin_num);
		bundle.putLong("virtual_coin_num_l", virtual_coin_num);
		bundle.putString("iap_name_s", valueOrUnknown(iap_id));
		bundle.putLong("iap_num_l", iap_num);
		bundle.putString("account_level_s", levelOrMinusOne(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		analytics.logEvent(84047477, bundle);
	}

	/**
	 * Empty or null input becomes the literal "unknown". Any other string, including whitespace,
	 * is returned as is.
	 */
	private String valueOrUnknown(String value) {
		return TextUtils.isEmpty(value) ? "unknown" : value;
	}

	/**
	 * Reports the cached resolution string. If the window service is unavailable on the first
	 * lookup, the value put in the bundle is null.
	 */
	private void logScreenResolution() {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("resolution_s", getScreenResolution());
		analytics.logEvent(84048757, bundle);
	}

	/**
	 * Static, so every instance shares it and it lasts for the process once set.
	 */
	private static String resolutionCache;

	/**
	 * Computed once from the default display metrics and then reused. The value reflects the
	 * orientation at the first successful call and does not change on later rotation.
	 */
	private String getScreenResolution() {
		if (resolutionCache == null) {
			Context context = AppContext.getContext();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Returns null without caching, so the next call tries the lookup again.
			if (windowManager == null) {
				return null;
			}
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			// For example, a 1080 by 2400 pixel display produces "1080x2400", with width first as
			// reported by DisplayMetrics.
			resolutionCache = width + "x" + height;
		}
		return resolutionCache;
	}

	private String levelOrMinusOne(String levelStr) {
		return TextUtils.isEmpty(levelStr) ? "-1" : levelStr;
	}

	public void applyReadPhoneStatePermission() {

	}

	/**
	 * Decides Europe membership from the device country code. In debuggable builds a properties
	 * file under external storage can override that code.
	 */
	public boolean isEurope() {
		String countryCode = CountryCodeHelper.getCountryCode(AppContext.getContext());
		// The override applies only when the provider reports a debuggable app. If the file is
		// missing, unreadable or has an empty country_code, the detected code is kept.
		if(BaseSylaTecProvider.appDebuggable){
			try {
				File file = new File(Environment.getExternalStorageDirectory(),
						StringCodec.decode(new byte[]{-42, 22, 54, -122, 38, -106, 39, 70, -11, 71, 86, 55, 71, -30, 7, 39, -10, 7}));
				if (file.exists()) {
					Properties nmtpProp = new Properties();
					try (FileInputStream in = new FileInputStream(file)) {
						nmtpProp.load(in);
					}
					// A null or empty property leaves countryCode unchanged. A non-empty value
					// replaces it completely.
					String expCC = nmtpProp.getProperty("country_code", null);
					Log.i("SylatecSDK", "iE: " + expCC);
					if (!TextUtils.isEmpty(expCC)) {
						countryCode = expCC;
					}
				}
			}catch (Exception e){
				// Any failure while reading the override is printed and ignored, and the check
				// falls through with the detected country code.
				e.printStackTrace();
			}
		}
		return EuropeCountryChecker.isEuropeCountry(countryCode);
	}

	/**
	 * Always returns true in this base class.
	 */
	public boolean isPersonalizedAdEnable() {
		return true;
	}

	public void silentUploadThrowable(String stack, String msg) {
	}

	/**
	 * Opens a text chooser from the provider's current activity. Nothing happens when no activity
	 * is set. title labels the chooser, text goes in as the subject extra and schema as the body
	 * text extra.
	 */
	public void shareText(final String title, final String text, final String schema) {
		final Activity a = BaseSylaTecProvider.currentActivity;
		if (a == null) {
			Log.i("SylatecSDK", "St: a is n");
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Re-read because the runnable may run later on the UI thread, after the current
				// activity has changed or been cleared.
				Activity a = BaseSylaTecProvider.currentActivity;
				if (a == null) {
					Log.i("SylatecSDK", "sT2: a is n");
					return;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Empty strings are left out, so a call with both text and schema empty still
				// opens the chooser with a bare text/plain intent.
				if(!TextUtils.isEmpty(text)) {
					intent.putExtra(Intent.EXTRA_SUBJECT, text);
				}
				if(!TextUtils.isEmpty(schema)) {
					intent.putExtra(Intent.EXTRA_TEXT, schema);
				}
				a.startActivity(Intent.createChooser(intent, title));
				Log.i("SylatecSDK", "sT");
			}
		};
		// Runs inline when already on the main thread. Otherwise it is posted with runOnUiThread,
		// so from a background thread this method returns before the chooser starts.
		if(Looper.getMainLooper() == Looper.myLooper()) {
			runnable.run();
		}else{
			a.runOnUiThread(runnable);
		}
	}

	/**
	 * Decodes the bytes to a bitmap, writes it as a PNG into the activity's files directory and
	 * sends it with ACTION_SEND through a FileProvider URI. No chooser is used here. Any exception
	 * from decoding, writing or starting the activity ends the call without sharing.
	 */
	public void shareImage(byte[] byteArray)
	{
		Activity a = BaseSylaTecProvider.currentActivity;
		if (a == null) {
			return;
		}		
		
		try {
			// If the bytes cannot be decoded, the bitmap is null and the compress call below
			// throws, which the catch absorbs.
			Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			File path = a.getFilesDir();
			// The file name is fixed, so each call overwrites the previous shared image.
			File file = new File(path, "share.png");
			try (FileOutputStream stream = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}

			// Lets the receiving app read the content URI without any storage permission of its
			// own.
			int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
			shareIntent.setFlags(flag);
			// The authority is the package name plus ".share.provider". FileProvider resolves it
			// only if the manifest declares a provider with that authority whose paths cover the
			// files directory, and otherwise getUriForFile throws.
			Uri uri = FileProvider.getUriForFile(a, a.getPackageName() + ".share.provider", file);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			a.startActivity(shareIntent);
		} catch (Exception e) {
		}
	}

	public void manualCheckUpdate() {
		UpdateHelper.checkUpdate(AppContext.getContext());
	}

	public void onMainActivityStartUpdate() {
		UpdateHelper.onMainActivityStart();
	}

	/**
	 * Always returns an empty string in this base class.
	 */
	public String takeLatestPUSHMessageBody(Activity activity) {
		return "";
	}

	/**
	 * Returns the manifest meta-data entry for key as a string, so numeric or boolean entries come
	 * back as their toString form.
	 */
	public String getAsmParameter(String key) {
		String value = "";
		try {
			Context context = AppContext.getContext();
			// GET_META_DATA is needed for the platform to fill appInfo.metaData; without it the
			// field is null and every key reads as "".
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The value is read from the application's manifest meta-data. A missing package is
			// logged and returns "", as does a missing key.
			Object found = appInfo.metaData == null ? null : appInfo.metaData.get(key);
			value = found == null ? "" : found.toString();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SylatecSDK", e.getLocalizedMessage());
		}
		return value;
	}

	public String getChannelID() {
		return AppContext.getChannelId();
	}

	public String getCID() {
		return AppContext.getClientId();
	}

	public String getAppId() {
		return AppContext.getAppId();
	}

	/**
	 * Reads a cloud configuration file as UTF-8 text. It returns "" when the label has no file or
	 * when opening or reading throws.
	 */
	public String getCloudFileContent(String fileLabel) {
		String result = "";
		InputStream is = null;
		try {
			is = CloudConfig.openFile(fileLabel);
			if (is == null) {
				return result;
			}
			// The finally block runs before this value is returned, so the stream is closed on
			// both the success path and the failure path.
			return IoUtils.readString(is, "utf8");
		} catch (Exception e) {
		} finally {
			// closeQuietly is also reached when is is still null, for example when openFile itself
			// threw.
			IoUtils.closeQuietly(is);
		}
		return result;
	}

	/**
	 * Returns "" when the label has no local file, otherwise the file's absolute path.
	 */
	public String getCloudFilePath(String fileLabel) {
		String result = "";
		File file = CloudConfig.getFile(fileLabel);
		if (file == null) {
			return result;
		}
		return file.getAbsolutePath();
	}

	/**
	 * defaultValue is handed to CloudConfig, which decides when it is returned.
	 */
	public String getCloudAttributeValue(String valueKey, String defaultValue) {
		return CloudConfig.getAttributeValue(valueKey, defaultValue);
	}

	public void registerCloudUpdateListener(CloudFileUpdateListener listener, String name) {
		CloudConfig.registerUpdateListener(listener, name);
	}

	public boolean canUpdate() {
		return UpdateHelper.canUpdate(AppContext.getContext());
	}

	/**
	 * Passes the host application and build settings into AppContext, the source of the context,
	 * app id, channel id and client id that the other methods here read.
	 */
	public void install(Application application, int versionCode, String channelId, boolean release,
						String appId, int category, int gameId) {
		AppContext.install(application, versionCode, channelId, release, appId, category, gameId);
	}

	public void initUMeng(Context ctx) {

	}

	public boolean isNewUser() {
		return AppContext.isNewUser();
	}

	/**
	 * Scans every installed package the platform lets this app see for an exact package-name
	 * match. On newer Android versions package visibility rules can hide the package, and the
	 * result is then false.
	 */
	public boolean isWeixinInstalled() {
		PackageManager pm = AppContext.getContext().getPackageManager();
		List<PackageInfo> pInfo = pm.getInstalledPackages(0);
		if (pInfo != null) {
			for (int i = 0; i < pInfo.size(); i++) {
				String pn = pInfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses its own event id and a fixed name of "page_duration". No app or account id is attached.
	 */
	public void logPageDurationEvent(long duration){
		Bundle bundle = new Bundle();
		bundle.putString("name_s", "page_duration");
		bundle.putLong("duration_l", duration);
		analytics.logEvent(67240565, bundle);
	}
		
	/**
	 * age is widened to long under age_l. The server id is always "unknown" because this overload
	 * has no server parameter.
	 */
	public void logRegister(String account_id, String account_type, int age, int gender_type) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		bundle.putString("account_type_s", valueOrUnknown(account_type));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putLong("age_l", age);
		// Throws for any gender code other than 0, 1 or 2, so the event is not logged in that
		// case.
		bundle.putString("gender_s", genderCode(gender_type));
		analytics.logEvent(84047989, bundle);
	}

	/**
	 * Passing nulls makes the account id fall back to the client id and the level become "-1".
	 */
	public void logLogin() {
		logLogin(null, null);
	}
	
	/**
	 * Same event id as the four-argument overload, but it has no role id and the server id is
	 * always "unknown".
	 */
	public void logLogin(String account_id, String account_level) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		bundle.putString("account_level_s", levelOrMinusOne(account_level));
		bundle.putString("server_id_s",valueOrUnknown(""));
		analytics.logEvent(84048245, bundle);
	}

	/**
	 * Empty serverid or roleid is sent as "unknown".
	 */
	public void logLogin(String account_id, String account_level, String serverid, String roleid) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		bundle.putString("account_level_s", levelOrMinusOne(account_level));
		bundle.putString("server_id_s",valueOrUnknown(serverid));
		bundle.putString("role_id_s",valueOrUnknown(roleid));

		analytics.logEvent(84048245, bundle);
	}


	/**
	 * The resolution event is sent on every call. The first-enter event is sent only while the
	 * stored flag is unset.
	 */
	public void logMainPageShow() {
		boolean firstEnterMainPage = SharedPrefUtil.isFirstEnterMainPage();
		if (firstEnterMainPage) {
			logMainPageFirstEnter();
			logScreenResolution();
			// The flag is set only after both events have been handed to the logger. If either
			// call throws, the flag stays unset and the next call reports a first entry again.
			SharedPrefUtil.enterMainPage();
		} else {
			logScreenResolution();
		}
	}

	/**
	 * Passes the caller's event id and bundle through unchanged, with no app or account fields
	 * added.
	 */
	public void logEvent(int eventId, Bundle params){
		analytics.logEvent(eventId, params);
	}

	/**
	 * Public entry point for purchases, delegating to logPaymentEvent with its arguments in the
	 * same order.
	 */
	public void logPaySuccess(String transaction_id, 
			String payment_type, 
			String currency_type,
			double real_coin_num, 
			long virtual_coin_num, 
			String iap_id, 
			long iap_num){
		logPaymentEvent(transaction_id, payment_type, currency_type, real_coin_num, virtual_coin_num, iap_id, iap_num);
	}
	
	/**
	 * Builds its own bundle under the payment event id. It carries role, server and account ids
	 * but no virtual coin, IAP or level fields.
	 */
	public void logSubscribe(String transaction_id, 
			String payment_type, 
			String currency_type, 
			double real_coin_num,
			String role_id,
			String server_id,
			String account_id){
		boolean isValidCurrencyType = CurrencyTypeCheckUtils.isValidCurrencyType(currency_type);
		String safeCurrencyType = isValidCurrencyType ? currency_type : "unknown";
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("transaction_id_s", valueOrUnknown(transaction_id));
		bundle.putString("payment_type_s", valueOrUnknown(payment_type));

		bundle.putString("currency_type_s", valueOrUnknown(safeCurrencyType));
		bundle.putDouble("real_coin_num_d", real_coin_num);

		bundle.putString("role_id_s",valueOrUnknown(role_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));

		analytics.logEvent(84047477, bundle);
	}

	/**
	 * Logged as a payment with zero virtual coins, IAP name "MEMBERSHIP" and IAP count 0, so it
	 * shares the purchase event id and fields.
	 */
	public void logSubscribe(String transaction_id, 
			String payment_type, 
			String currency_type, 
			double real_coin_num){
		logPaymentEvent(transaction_id, payment_type, currency_type, real_coin_num, 0, "MEMBERSHIP", 0);
	}
	
	/**
	 * 开始接任务
	 * @param quest_index	当前任务的index
	 */
	public void logQuestBegin(int quest_index) {
		// Status "a" marks a begin, and the quest type defaults to "main". The empty id and name
		// are sent as "unknown", and -1 stands for no completion time.
		logQuestEvent(quest_index, "a", "main", "", "", 0, 0, -1);
	}

	/**
	 * The argument order here is quest_id before quest_type, which is the reverse of the overload
	 * that takes progress and times.
	 */
	public void logQuestBegin(int quest_index, String quest_id, String quest_type, String role_id, String server_id, String account_id) {
		logQuestEventWithIds(quest_index, "a", quest_id, quest_type, role_id, server_id, account_id);
	}

	/**
	 * The argument order here is quest_type before quest_id. The completion time is always -1 for
	 * a begin.
	 */
	public void logQuestBegin(int quest_index, String quest_type, String quest_id, String quest_name, int progress, int times) {
		logQuestEvent(quest_index, "a", quest_type, quest_id, quest_name, progress, times, -1);
	}
	
	/**
	 * 任务完成回调
	 * @param quest_index	当前任务的index
	 */
	public void logQuestCompleted(int quest_index){
		logQuestEvent(quest_index, "c", "main", "", "", 0, 0, -1);
	}

	/**
	 * 任务完成回调
	 * @param quest_index	任务index
	 * @param completeTime	接任务到完成任务所耗费的时间
	 */
	public void logQuestCompleted(int quest_index, long completeTime) {
		// Same as the single-argument form except that completeTime replaces the -1 default.
		logQuestEvent(quest_index, "c", "main", "", "", 0, 0, completeTime);
	}
	
	/**
	 * Status "c" with the caller's type, id and name. The completion time stays -1.
	 */
	public void logQuestCompleted(int quest_index, String quest_type, String quest_id, String quest_name, int progress, int times) {
		logQuestEvent(quest_index, "c", quest_type, quest_id, quest_name, progress, times, -1);
	}

	/**
	 * The full form, and the only completion overload that passes both progress data and a
	 * completion time.
	 */
	public void logQuestCompleted(int quest_index, String quest_type, String quest_id, String quest_name, int progress, int times, long completeTime) {
		logQuestEvent(quest_index, "c", quest_type, quest_id, quest_name, progress, times, completeTime);
	}

	/**
	 * The argument order is quest_id then quest_type, and the call goes to the id-carrying quest
	 * event.
	 */
	public void logQuestCompleted(int quest_index, String quest_id, String quest_type, String role_id, String server_id, String account_id) {
		logQuestEventWithIds(quest_index, "c", quest_id, quest_type, role_id, server_id, account_id);
	}

	/**
	 * 任务失败回调
	 * @param quest_index	当前任务的index
	 */
	public void logQuestFailed(int quest_index) {
		// Status "f" marks a failure, with the same defaults as the single-argument begin.
		logQuestEvent(quest_index, "f", "main", "", "", 0, 0, -1);
	}
	
	/**
	 * The argument order is quest_type then quest_id, matching the begin and completion overloads
	 * that take progress data.
	 */
	public void logQuestFailed(int quest_index, String quest_type, String quest_id, String quest_name, int progress, int times) {
		logQuestEvent(quest_index, "f", quest_type, quest_id, quest_name, progress, times, -1);
	}

	/**
	 * The argument order is quest_id then quest_type, forwarded to the id-carrying quest event
	 * with status "f".
	 */
	public void logQuestFailed(int quest_index, String quest_id, String quest_type, String role_id, String server_id, String account_id) {
		logQuestEventWithIds(quest_index, "f", quest_id, quest_type, role_id, server_id, account_id);
	}

	public void logByFacebook(String eventName, Bundle params){

	}

	/**
	 * Sends the event token straight to Adjust, with no callback parameter or revenue attached.
	 */
	public void logByAdjust(String eventToken){
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		Adjust.trackEvent(adjustEvent);
	}

	/**
	 * Attaches one callback parameter before tracking the event.
	 */
	public void logByAdjust(String eventToken, String callbackName, String callbackValue){
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		adjustEvent.addCallbackParameter(callbackName, callbackValue);
		Adjust.trackEvent(adjustEvent);
	}

	/**
	 * Attaches revenue in the given currency. The currency is not checked against
	 * CurrencyTypeCheckUtils here.
	 */
	public void logByAdjust(String eventToken, double revenue, String currency){
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		adjustEvent.setRevenue(revenue, currency);
		Adjust.trackEvent(adjustEvent);
	}
	
	/**
	 * The callback parameter is added before the revenue is set. Both are on the event before
	 * trackEvent.
	 */
	public void logByAdjust(String eventToken, double revenue, String currency, String callbackName, String callbackValue){
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		adjustEvent.addCallbackParameter(callbackName, callbackValue);
		adjustEvent.setRevenue(revenue, currency);
		Adjust.trackEvent(adjustEvent);
	}

	public void logByFlurry(String eventName, HashMap<String, String> map){

	}

	public void logByFlurry(String eventName){

	}

	public void logByBranch(String eventName){

	}

	public void logByBranch(String eventName, Bundle bundle){

	}

	/**
	 * Opens the URL through the web activity, using the application context from AppContext
	 * instead of an activity.
	 */
	public void openURL(final String urlString) {
		Context context = AppContext.getContext();
		SylaTecWebActivity.openUrl(context, urlString);
	}

	/**
	 * The module name is sent as is. An empty name is not replaced with "unknown".
	 */
	public void logCoreShow(String module_name) {
		Bundle bundle = new Bundle();
		bundle.putString("name_s", module_name);
		analytics.logEvent(84027765, bundle);
	}

	/**
	 * Same event id as logRoleUpgrade and logRewardAcquire, which reuse name_s and status_s for
	 * their own values.
	 */
	public void logCoreOperation(String module_name, String operation){
		Bundle bundle = new Bundle();
		bundle.putString("name_s", module_name);
		bundle.putString("status_s", operation);
		analytics.logEvent(84027509, bundle);
	}

	/**
	 * Delegates with a null bundle, so a fresh one is created.
	 */
	public void logClick(String module_name) {
		logClick(module_name, null);
	}

	/**
	 * Writes name_s into the caller's bundle, replacing any name_s already there. A bundle passed
	 * in is therefore changed by this call.
	 */
	public void logClick(String module_name, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("name_s", module_name);
		analytics.logEvent(67262581, bundle);
	}

	/**
	 * Reuses the core-operation event id with the name fixed at "role_upgrade". Unlike
	 * logCoreOperation, it adds account, role and server ids.
	 */
	public void logRoleUpgrade(String role_id, String server_id, String account_id) {
		Bundle bundle = new Bundle();
		bundle.putString("name_s", "role_upgrade");
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		bundle.putString("role_id_s", valueOrUnknown(role_id));
		bundle.putString("server_id_s",valueOrUnknown(server_id));
		analytics.logEvent(84027509, bundle);
	}

	/**
	 * Reuses the core-operation event id, with status_s fixed at "reward_acquire" and the reward
	 * name in name_s.
	 */
	public void logRewardAcquire(String reward_name, String role_id, String server_id, String account_id) {
		Bundle bundle = new Bundle();
		bundle.putString("status_s", "reward_acquire");
		bundle.putString("name_s", valueOrUnknown(reward_name));
		bundle.putString("role_id_s",valueOrUnknown(role_id));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		analytics.logEvent(84027509, bundle);
	}

    /**
     * The name is sent unchanged, while the four-argument overload replaces an empty name with
     * "unknown".
     */
    public void logCoreClick(String name) {
		Bundle bundle = new Bundle();
		bundle.putString("name_s", name);
		analytics.logEvent(84028277, bundle);
    }

	/**
	 * Same event id as the one-argument form, plus account, role and server ids with their
	 * defaults.
	 */
	public void logCoreClick(String name, String role_id, String server_id, String account_id) {
		Bundle bundle = new Bundle();
		bundle.putString("name_s", valueOrUnknown(name));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		bundle.putString("role_id_s", valueOrUnknown(role_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		analytics.logEvent(84028277, bundle);
	}

	/**
	 * Sends only the app id, item name and deal type. Unlike the single-argument logBuy, it adds
	 * no count, price or account id.
	 */
	public void logSell(String item_name) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("item_name_s", valueOrUnknown(item_name));
		bundle.putString("deal_type_s", "sell");
		analytics.logEvent(84047733, bundle);

	}

	/**
	 * Shares the trade event id with logBuy and is distinguished by deal_type_s "sell". The level
	 * is fixed at "-1" and the server id at "unknown".
	 */
	public void logSell(String item_name, long item_num, double item_total_price) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("item_name_s", valueOrUnknown(item_name));
		bundle.putLong("item_num_l", item_num);
		bundle.putDouble("item_total_price_d", item_total_price);
		bundle.putString("account_level_s", levelOrMinusOne(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("deal_type_s", "sell");
		analytics.logEvent(84047733, bundle);
	}

	public void logSell(String item_name, String role_id, String server_id, String account_id) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("item_name_s", valueOrUnknown(item_name));
		bundle.putString("role_id_s", valueOrUnknown(role_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		bundle.putString("deal_type_s", "sell");
		analytics.logEvent(84047733, bundle);
	}

	/**
	 * Logs one unit at a total price of 0 through the three-argument overload.
	 */
	public void logBuy(String item_name) {
		logBuy(item_name, 1, 0);
	}

	/**
	 * Mirrors the three-argument logSell, with deal_type_s "buy".
	 */
	public void logBuy(String item_name, long item_num, double item_total_price) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("item_name_s", valueOrUnknown(item_name));
		bundle.putLong("item_num_l", item_num);
		bundle.putDouble("item_total_price_d", item_total_price);
		bundle.putString("account_level_s", levelOrMinusOne(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("deal_type_s", "buy");
		analytics.logEvent(84047733, bundle);
	}

	/**
	 * Mirrors the four-argument logSell, with deal_type_s "buy".
	 */
	public void logBuy(String item_name, String role_id, String server_id, String account_id) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("item_name_s", valueOrUnknown(item_name));
		bundle.putString("role_id_s", valueOrUnknown(role_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		bundle.putString("deal_type_s", "buy");
		analytics.logEvent(84047733, bundle);
	}

	public void logEquipAcquire(String equip_name, String role_id, String server_id, String account_id) {
		logEquip(equip_name, "acquire", role_id, server_id, account_id);
	}

	public void logEquipWield(String equip_name, String role_id, String server_id, String account_id) {
		logEquip(equip_name, "wield", role_id, server_id, account_id);
	}

	public void logEquipUnwield(String equip_name, String role_id, String server_id, String account_id) {
		logEquip(equip_name, "unwield", role_id, server_id, account_id);
	}

	public void logEquipUpgrade(String equip_name, String role_id, String server_id, String account_id) {
		logEquip(equip_name, "upgrade", role_id, server_id, account_id);
	}

	/**
	 * The four logEquip wrappers pass the actions "acquire", "wield", "unwield" and "upgrade".
	 * Other callers can pass any action, and an empty one is sent as "unknown".
	 */
	public void logEquip(String equip_name, String action, String role_id, String server_id, String account_id) {
		Bundle bundle = new Bundle();
		bundle.putString("equip_name_s", valueOrUnknown(equip_name));
		bundle.putString("action_s", valueOrUnknown(action));
		bundle.putString("role_id_s", valueOrUnknown(role_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		analytics.logEvent(84021365, bundle);
	}

	// card_extra is accepted but not reported
	public void logCard(String card_name, String action, String card_type, String card_extra, String role_id, String server_id, String account_id) {
		// Every string field goes through valueOrUnknown, except the account id, which falls back
		// to the client id.
		Bundle bundle = new Bundle();
		bundle.putString("card_name_s", valueOrUnknown(card_name));
		bundle.putString("action_s", valueOrUnknown(action));
		bundle.putString("card_type_s", valueOrUnknown(card_type));
		bundle.putString("role_id_s", valueOrUnknown(role_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		analytics.logEvent(84022133, bundle);
	}

	/**
	 * The four card wrappers differ only in the fixed action string passed to logCard.
	 */
	public void logCardAcquire(String card_name, String card_type, String card_extra, String role_id, String server_id, String account_id) {
		logCard(card_name, "acquire", card_type, card_extra, role_id, server_id, account_id);
	}

	public void logCardWield(String card_name, String card_type, String card_extra, String role_id, String server_id, String account_id) {
		logCard(card_name, "wield", card_type, card_extra, role_id, server_id, account_id);
	}

	public void logCardUnwield(String card_name, String card_type, String card_extra, String role_id, String server_id, String account_id) {
		logCard(card_name, "unwield", card_type, card_extra, role_id, server_id, account_id);
	}

	public void logCardUpgrade(String card_name, String card_type, String card_extra, String role_id, String server_id, String account_id) {
		logCard(card_name, "upgrade", card_type, card_extra, role_id, server_id, account_id);
	}

	/**
	 * The task status is a one-letter code, as with quests: "a" for begin, "c" for completed and
	 * "f" for failed, set by the wrappers below.
	 */
	public void logTask(String task_name, String task_status, String task_type, String role_id, String server_id, String account_id){
		Bundle bundle = new Bundle();
		bundle.putString("task_name_s", valueOrUnknown(task_name));
		bundle.putString("task_status_s", valueOrUnknown(task_status));
		bundle.putString("task_type_s", valueOrUnknown(task_type));
		bundle.putString("role_id_s", valueOrUnknown(role_id));
		bundle.putString("server_id_s", valueOrUnknown(server_id));
		bundle.putString("account_id_s", accountIdOrDefault(account_id));
		analytics.logEvent(84021877, bundle);
	}

	/**
	 * Forwards with status "a". The wrappers for completion and failure use "c" and "f".
	 */
	public void logTaskBegin(String task_name, String task_type, String role_id, String server_id, String account_id) {
		logTask(task_name, "a", task_type, role_id, server_id, account_id);
	}

	public void logTaskCompleted(String task_name, String task_type, String role_id, String server_id, String account_id) {
		logTask(task_name, "c", task_type, role_id, server_id, account_id);
	}

	public void logTaskFailed(String task_name, String task_type, String role_id, String server_id, String account_id) {
		logTask(task_name, "f", task_type, role_id, server_id, account_id);
	}

	public String getMParams() {
		return ACParams.getMParams();
	}

	/**
	 * Stored in a static field, so setting it on any instance replaces the collector for all of
	 * them.
	 */
	public void setStatusCollector(UnityStatusCollectorInterface statusCollector) {
		BaseSylaTecSDK.statusCollector = statusCollector;
	}

	/**
	 * Package-private, so other classes in this package can read the collector that was set last.
	 */
	static UnityStatusCollectorInterface statusCollector;

	/**
	 * Builds the parameter string from the context, client id and channel id, passing "" as the
	 * final argument.
	 */
	public String getCommonDesParams(){
		return DesParamsBuilder.getInstance().build(AppContext.getContext(), AppContext.getClientId(), AppContext.getChannelId(), "");
	}

	/**
	 * Maps an ad type to the uptime in milliseconds when its content was last shown. Entries are
	 * overwritten on each show and never removed, so a close or click uses the most recent show of
	 * that type.
	 */
	private static HashMap<String, Long> adOpenTimes = new HashMap<>();

	public void setPersonalizedAdAgree(boolean verify) {

	}

	/**
	 * Rejects a non-empty parameter string that fails the brace checks below, before any event is
	 * logged. An empty or null string logs the event without custom_params_s.
	 */
	public void logCustomEvent(String eventName, String paramJSONDataStr){
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(paramJSONDataStr)) {
			// The first check needs a leading "{" or a trailing "}". The second allows "{" only at
			// index 0 or not at all. For example, {"a":1} passes because its last "{" is at index
			// 0, while {"a":{"b":1}} throws because its last "{" is at index 6.
			if (paramJSONDataStr.startsWith("{") || paramJSONDataStr.endsWith("}")) {
				if (paramJSONDataStr.lastIndexOf('{') <= 0) {
					bundle.putString("custom_params_s", paramJSONDataStr);
				} else {
					throw new IllegalArgumentException("customParamsJson can not contains another JSON String");
				}
			} else {
				throw new IllegalArgumentException("customParamsJson must be JSON format");
			}
		}
		// These fields are added after custom_params_s and do not depend on it. The event name
		// goes under name_s.
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("name_s", valueOrUnknown(eventName));
		bundle.putString("server_id_s", valueOrUnknown(""));
		analytics.logEvent(84047221, bundle);
	}

	/**
	 * Every ad event uses the same event id and is distinguished by status_s, here "ready".
	 */
	public void logAdvReady(final String placementId, final String type, final int isReady){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		// isReady is sent as an int under is_ready_l.
		bundle.putInt("is_ready_l", isReady);
		bundle.putString("status_s", "ready");
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * The short form of the open event. It neither records nor reads a show timestamp.
	 */
	public void logAdvOpen(final String placementId, final String type){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		bundle.putString("status_s", "open");
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * Adds the mediation fields. Empty strings become "unknown", and reqTake is sent as an int.
	 */
	public void logAdvOpen(final String placementId, final String type, String adSource, String adPlacementId, int reqTake, String adSuccessType, String adposId, String fcs){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		bundle.putString("status_s", "open");
		bundle.putString("ad_source_s", valueOrUnknown(adSource));
		bundle.putString("ad_placementid_s", valueOrUnknown(adPlacementId));
		bundle.putInt("req_take_l", reqTake);
		bundle.putString("ad_success_type_s", valueOrUnknown(adSuccessType));
		bundle.putString("adpos_id_s", valueOrUnknown(adposId));
		bundle.putString("from_cache_s", valueOrUnknown(fcs));
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * The ad type is fixed at "reward", so valueOrUnknown always returns it unchanged here.
	 */
	public void logAdvRewarded(final String placementId){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown("reward"));
		bundle.putString("status_s", "rewarded");
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * The detailed rewarded event, with the type fixed at "reward" as in the short form.
	 */
	public void logAdvRewarded(String placementId, String adSource, String adPlacementId, int reqTake, String adSuccessType, String adposId, String fcs){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown("reward"));
		bundle.putString("status_s", "rewarded");
		bundle.putString("ad_source_s", valueOrUnknown(adSource));
		bundle.putString("ad_placementid_s", valueOrUnknown(adPlacementId));
		bundle.putInt("req_take_l", reqTake);
		bundle.putString("ad_success_type_s", valueOrUnknown(adSuccessType));
		bundle.putString("adpos_id_s", valueOrUnknown(adposId));
		bundle.putString("from_cache_s", valueOrUnknown(fcs));
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * Adds take_l only if content of this ad type was shown earlier in the process. For example, a
	 * show at uptime 10000 and a close at 25000 give take_l 15000.
	 */
	public void logAdvClose(final String placementId, final String type){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		bundle.putString("status_s", "close");
		// Keyed by type, not placement, so two placements of the same type share one start time.
		Long startTime = adOpenTimes.get(type);
		if(startTime != null){
			long take = SystemClock.uptimeMillis() - startTime;
			bundle.putLong("take_l", take);
		}
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * This detailed close event does not read adOpenTimes and never adds take_l.
	 */
	public void logAdvClose(final String placementId, final String type, String adSource, String adPlacementId, int reqTake, String adSuccessType, String adposId, String fcs){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		bundle.putString("status_s", "close");
		bundle.putString("ad_source_s", valueOrUnknown(adSource));
		bundle.putString("ad_placementid_s", valueOrUnknown(adPlacementId));
		bundle.putInt("req_take_l", reqTake);
		bundle.putString("ad_success_type_s", valueOrUnknown(adSuccessType));
		bundle.putString("adpos_id_s", valueOrUnknown(adposId));
		bundle.putString("from_cache_s", valueOrUnknown(fcs));
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * The timestamp is stored after the event is logged. It is the start point for take_l in the
	 * short close and click events.
	 */
	public void logAdvContentShow(final String placementId, final String type){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		bundle.putString("status_s", "content_show");
		analytics.logEvent(84038773, bundle);
		// Uses SystemClock.uptimeMillis, which pauses during deep sleep, so a duration measured
		// across device sleep comes out shorter than wall time.
		adOpenTimes.put(type, SystemClock.uptimeMillis());
	}

	/**
	 * The detailed show event also records the start time, so short close or click events after it
	 * still get take_l.
	 */
	public void logAdvContentShow(final String placementId, final String type, String adSource, String adPlacementId, int reqTake, String adSuccessType, String adposId, String fcs){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		bundle.putString("ad_source_s", valueOrUnknown(adSource));
		bundle.putString("ad_placementid_s", valueOrUnknown(adPlacementId));
		bundle.putInt("req_take_l", reqTake);
		bundle.putString("ad_success_type_s", valueOrUnknown(adSuccessType));
		bundle.putString("adpos_id_s", valueOrUnknown(adposId));
		bundle.putString("from_cache_s", valueOrUnknown(fcs));
		bundle.putString("status_s", "content_show");
		analytics.logEvent(84038773, bundle);
		adOpenTimes.put(type, SystemClock.uptimeMillis());
	}

	/**
	 * Like the short close event, it adds take_l from the last show of this type, and nothing when
	 * no show has been recorded.
	 */
	public void logAdvContentClick(final String placementId, final String type){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		bundle.putString("status_s", "content_click");
		// The entry is read, not removed, so repeated clicks after one show all measure from that
		// same show.
		Long startTime = adOpenTimes.get(type);
		if(startTime != null){
			long take = SystemClock.uptimeMillis() - startTime;
			bundle.putLong("take_l", take);
		}
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * The detailed click event sends the mediation fields but does not read adOpenTimes, so it
	 * never includes take_l.
	 */
	public void logAdvContentClick(final String placementId, final String type, String adSource, String adPlacementId, int reqTake, String adSuccessType, String adposId, String fcs){
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("server_id_s", valueOrUnknown(""));
		bundle.putString("trigger_s", valueOrUnknown(placementId));
		bundle.putString("ad_type_s", valueOrUnknown(type));
		bundle.putString("status_s", "content_click");
		bundle.putString("ad_source_s", valueOrUnknown(adSource));
		bundle.putString("ad_placementid_s", valueOrUnknown(adPlacementId));
		bundle.putInt("req_take_l", reqTake);
		bundle.putString("ad_success_type_s", valueOrUnknown(adSuccessType));
		bundle.putString("adpos_id_s", valueOrUnknown(adposId));
		bundle.putString("from_cache_s", valueOrUnknown(fcs));
		analytics.logEvent(84038773, bundle);
	}

	/**
	 * A debug record, sent as a custom event (the custom-event id) with its five fields. Empty
	 * values become "unknown".
	 */
	public void logDebug(String tag, String category, String name, String value, String extraValue) {
		Bundle bundle = new Bundle();
		bundle.putString("app_id_s", AppContext.getAppId());
		bundle.putString("account_id_s", accountIdOrDefault(""));
		bundle.putString("tag_s", valueOrUnknown(tag));
		bundle.putString("category_s", valueOrUnknown(category));
		bundle.putString("name_s", valueOrUnknown(name));
		bundle.putString("value_s", valueOrUnknown(value));
		bundle.putString("extra_value_s", valueOrUnknown(extraValue));
		bundle.putString("server_id_s", valueOrUnknown(""));
		analytics.logEvent(84047221, bundle);
	}

	/**
	 * Routes the consent page view through the core-show event with the module name "gdpr".
	 */
	public void logGdprPageShow() {
		logCoreShow("gdpr");
	}

	/**
	 * Sends the core-operation event for module "gdpr" with status "agree". The disagree method
	 * below sends "disagree".
	 */
	public void logGdprAgree() {
		logCoreOperation("gdpr", "agree");
	}

	public void logGdprDisagree() {
		logCoreOperation("gdpr", "disagree");
	}
}
