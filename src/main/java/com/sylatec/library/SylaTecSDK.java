/*
 * Routes each static call to a single implementation object, so app code can reach the SDK without
 * knowing which BaseSylaTecSDK subclass is in use. The first call to any public method goes
 * through getSdk. getSdk reads the app's manifest meta-data through AppContext, loads the class
 * named under SylatecSDK_Name by reflection and stores the instance in the static sdk field. Each
 * public method after that is a one-line pass-through of its arguments and return value.
 * AppContext.getInstance() must return a usable context before the first call, including install,
 * because the lookup ignores install's Application argument. Lookup failures surface as a
 * RuntimeException from whichever facade method triggered them.
 */
package com.sylatec.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import app.core.AppContext;

import java.util.HashMap;

/**
 *
 * 使用步骤：
 *   1：实现子类XXXSylatecSDK extends BaseSylaTecSDK
 *   2：Androidmanifest.xml中配置<meta-data name="SylatecSDK_Name" value="子类的完整类名" />
 *   3: application 调用 SylatecSDK.install()
 */
public class SylaTecSDK {

	/**
	 * Facade whose static methods all forward to one BaseSylaTecSDK subclass, chosen at run time
	 * from the manifest meta-data key SylatecSDK_Name. The instance is created on first use and
	 * then kept in a static field for the life of the process. Every later call reaches that same
	 * object.
	 */
	private static BaseSylaTecSDK sdk = null;

	/**
	 * Resolves the implementation lazily. sdk is assigned only after both the class load and the
	 * cast succeed, so if any step throws, sdk stays null and the next facade call runs the whole
	 * lookup again.
	 */
	private static BaseSylaTecSDK getSdk() {
        if (null == sdk) {
            // The package name and package manager come from AppContext rather than from any
            // argument, so this relies on AppContext already holding a context.
            String packageName = AppContext.getInstance().getPackageName();
            ApplicationInfo appInfo;
			try {
				// GET_META_DATA is what fills appInfo.metaData; without it the Bundle is null and
				// the code falls into the missing-configuration branch further down.
				appInfo = AppContext.getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

				if (null != appInfo.metaData) {

					// The cast assumes the manifest value is a string. A value the manifest stores
					// as another type, such as a bare number, throws ClassCastException here. The
					// NameNotFoundException catch does not handle that exception, so it propagates
					// unchanged.
					String sdkName = (String)(appInfo.metaData.get("SylatecSDK_Name"));
					// This is logged before the null check, so a missing entry shows in the log as
					// sdkName=null.
					Log.i("SylatecSDK", "sdkName=" + sdkName);
					if (null != sdkName) {
						try {
							// The named class must be on the classpath, be assignable to
							// BaseSylaTecSDK and have an accessible no-argument constructor. A
							// failure in any of these is rethrown as a RuntimeException with the
							// original message.
							Class implClass = Class.forName(sdkName);
							// A class that loads but is not a BaseSylaTecSDK fails on this cast
							// with ClassCastException, which the catch below also turns into a
							// RuntimeException.
							sdk = (BaseSylaTecSDK) implClass.newInstance();
						} catch (Exception ex) {
						    // The new exception carries only the message text of the original; the
						    // original is not attached as its cause.
						    throw new RuntimeException(ex.getMessage());
						}
					}
					else {
					    // Meta-data that lacks the SylatecSDK_Name entry is treated as a fatal
					    // setup error; there is no default implementation to fall back to.
					    throw new RuntimeException("SylatecSDK_Name没有在 AndroidManifest.xml中配置");
					}
				} else {
					// Reached when the manifest declares no meta-data at all; it uses the same
					// message as the missing-key case, since both mean the entry is absent.
					throw new RuntimeException("SylatecSDK_Name没有在 AndroidManifest.xml中配置");
				}
			} catch (PackageManager.NameNotFoundException e) {
                // As with the reflection failures, only the message of the NameNotFoundException
                // is kept.
                throw new RuntimeException(e.getMessage());
			}
        }


		// After the first success, this returns the cached instance without querying the package
		// manager again.
		return sdk;
	}


	/**
	 * The class comment's setup has the application call this. If it is the first facade call, a
	 * missing or wrong SylatecSDK_Name entry surfaces here as a RuntimeException. All arguments,
	 * including application, are handed to the implementation unchanged.
	 */
	public static void install(Application application, int appVersionCode, String cid, boolean isRelease, String appId, int appcategory, int gameId) {
        getSdk().install(application, appVersionCode, cid, isRelease, appId, appcategory, gameId);
    }

	public static void manualCheckUpdate() {
        getSdk().manualCheckUpdate();
    }

	public static void onMainActivityStartUpdate() {
        getSdk().onMainActivityStartUpdate();
    }

	public static String takeLatestPUSHMessageBody(Activity activity) {
		return getSdk().takeLatestPUSHMessageBody(activity);
	}

	public static void applyReadPhoneStatePermission() {
        getSdk().applyReadPhoneStatePermission();
    }

	/**
	 * Getters like this one return whatever the implementation returns, with no caching,
	 * defaulting or null handling at this layer.
	 */
	public static String getCID() {
        return getSdk().getCID();
    }

	public static String getChannelID() {
		return getSdk().getChannelID();
	}

	public static String getMParams() {
        return getSdk().getMParams();
    }

	public static String getAppId() {
        return getSdk().getAppId();
    }

	public static String getCommonDesParams() {
	    return getSdk().getCommonDesParams();
    }

    /**
     * 判断更新范围
     * @return
     */
    public static boolean canUpdate() {
        return getSdk().canUpdate();
    }

    /**
     * 判断是否是新用户
     * @return
     */
    public static boolean isNewUser() {
        return getSdk().isNewUser();
    }

    /**
     * 判断是否是欧洲地区
     */
    public static boolean isEurope() { return getSdk().isEurope(); }

    /**
     * This class keeps no state of its own besides the sdk reference. What setPersonalizedAdAgree
     * stores, and how it affects this result, is decided entirely by the implementation.
     */
    public static boolean isPersonalizedAdEnable() {
        return getSdk().isPersonalizedAdEnable();
    }

    public static void setPersonalizedAdAgree(boolean agree) {
        getSdk().setPersonalizedAdAgree(agree);
    }

    /**
     * 信息收集回调接口，供Unity层SDK使用
     */
    public static void setStatusCollector(UnityStatusCollectorInterface collector) {
        // The collector is handed straight to the implementation; this class keeps no reference to
        // it.
        getSdk().setStatusCollector(collector);
    }

    /**
     * 初始化友盟
	 */
    public static void initUMeng(Context context) {
        getSdk().initUMeng(context);
    }

    public static String getAsmParameter(String key) {
        // key is forwarded as given, so a null key reaches the implementation as null.
        return getSdk().getAsmParameter(key);
    }

    // 注册云端文件更新监听
    public static void registerCloudUpdateListener(CloudFileUpdateListener listener, String name) {
        getSdk().registerCloudUpdateListener(listener, name);
    }

    // 获得某个文件的内容。
    public static String getCloudFileContent(final String fileID) {
        return getSdk().getCloudFileContent(fileID);
    }

    public static String getCloudFilePath(final String fileID) {
        return getSdk().getCloudFilePath(fileID);
    }

    /**
     * 读取云文件中的属性值
     */
    public static String getCloudAttributeValue(final String valueKey, final String defaultValue) {
        // defaultValue is forwarded untouched; whether it is returned for a missing valueKey is up
        // to the implementation.
        return getSdk().getCloudAttributeValue(valueKey, defaultValue);
    }

    /**
     * 打开url
     */
    public static void openURL(String url){
		// The URL is passed on without any validation or empty-string check at this layer.
		getSdk().openURL(url);
    }

    /**
     * 判断手机是否安装有微信
     * @return 是否已安装
     */
    public static boolean isWeixinInstalled() {
        return getSdk().isWeixinInstalled();
    }

    /**
     * 分享图片
     */
    public static void shareImage(byte[] data) {
		// The array reference is passed on; it is not copied here.
		getSdk().shareImage(data);
    }

    public static void shareText(String title, String text, String schema) {
        getSdk().shareText(title, text, schema);
    }

    public static void silentUploadThrowable(String dotString, String xmlString) {
        getSdk().silentUploadThrowable(dotString, xmlString);
    }

    /**
     * The quest overloads differ only in how much context is attached. Each one forwards to the
     * overload with the same signature on BaseSylaTecSDK, so any overload added here needs a
     * matching method there.
     */
    public static void logQuestBegin(int id){
        getSdk().logQuestBegin(id);
    }

    public static void logQuestFailed(int id){
        getSdk().logQuestFailed(id);
    }

    public static void logQuestCompleted(int id){
        getSdk().logQuestCompleted(id);
    }

    public static void logQuestCompleted(int id, long rewardCoins){
        // Java picks this overload for logQuestCompleted(5, 100): there is no (int, int) form, and
        // the int literal 100 widens to long.
        getSdk().logQuestCompleted(id, rewardCoins);
    }

    public static void logQuestBegin(int id, String name, String category, String level, int gender, int role) {
        // This form and the one taking kind, mapName and mapID differ only in their last three
        // parameter types: (String, int, int) here versus three Strings. So logQuestBegin(1, n, c,
        // "3", 0, 2) selects this one, and passing three strings selects the map form.
        getSdk().logQuestBegin(id, name, category, level, gender, role);
    }

    public static void logQuestFailed(int id, String name, String category, String level, int gender, int role) {
        getSdk().logQuestFailed(id, name, category, level, gender, role);
    }

    public static void logQuestCompleted(int id, String name, String category, String level, int gender, int role) {
        getSdk().logQuestCompleted(id, name, category, level, gender, role);
    }

    public static void logQuestCompleted(int id, String name, String category, String level, int gender, int role, long rewardCoins) {
        // This is the only seven-parameter quest overload, so adding rewardCoins cannot clash with
        // the six-parameter forms.
        getSdk().logQuestCompleted(id, name, category, level, gender, role,rewardCoins);
    }

    public static void logQuestBegin(int id, String name, String category, String kind, String mapName,
                                     String mapID) {
        getSdk().logQuestBegin(id, name, category, kind, mapName, mapID);
    }

    public static void logQuestFailed(int id, String name, String category, String kind, String mapName,
                                      String mapID) {
        getSdk().logQuestFailed(id, name, category, kind, mapName, mapID);
    }

    public static void logQuestCompleted(int id, String name, String category, String kind, String mapName, String mapID) {
        getSdk().logQuestCompleted(id, name, category, kind, mapName, mapID);
    }

    /**
     * click 点击 事件
     * @param category name
     */
    public static void logClick(final String category) {
        getSdk().logClick(category);
    }

    public static void logClick(final String category, final Bundle extraBundle) {
        // Same category as the single-argument form, plus a Bundle that is forwarded by reference.
        getSdk().logClick(category, extraBundle);
    }

    /**
     * This takes a numeric event id instead of a category string.
     */
    public static void logEvent(int id, final Bundle extraBundle) {
        getSdk().logEvent(id, extraBundle);
    }

    /**
     * Nothing here converts times, so its unit is whatever the implementation expects.
     */
    public static void logPageDurationEvent(long times){
        getSdk().logPageDurationEvent(times);
    }

    public static void logCoreShow(final String category) {
        getSdk().logCoreShow(category);
    }

    public static void logCoreClick(final String category) {
        getSdk().logCoreClick(category);
    }

    public static void logCoreClick(final String category, final String name, final String level, final String statu) {
        getSdk().logCoreClick(category, name, level, statu);
    }

    public static void logCoreOperation(final String category, final String name){
        getSdk().logCoreOperation(category, name);
    }

    /**
     * Branch SDK 统计
     */
    public static void logByBranch(final String category) {
        getSdk().logByBranch(category);
    }

    public static void logByBranch(final String category, Bundle bundle) {
        getSdk().logByBranch(category, bundle);
    }


    public static void logByFlurry(final String category) {
        getSdk().logByFlurry(category);
    }

    public static void logByFlurry(final String category, HashMap<String, String> paramHashMap) {
        // The map is passed by reference, not copied.
        getSdk().logByFlurry(category, paramHashMap);
    }


    //---------------------------- 以下为游戏 log 相关 --------------------
    // 玩家登录.
    // 第1个参数,字符串，玩家登录唯一标识，必须。
    // 第2个参数，渠道号，自己游戏的渠道号。
    public static void logLogin(final String playerID, final String channelID) {
        getSdk().logLogin(playerID, channelID);
    }

    public static void logLogin() {
        getSdk().logLogin();
    }

    public static void logLogin(final String playerID, final String channelID, final String serverID, final String extra) {
        getSdk().logLogin(playerID, channelID, serverID, extra);
    }

    public static void logRegister(final String userID, final String channelId, final int gender, final int level) {
        getSdk().logRegister(userID, channelId, gender, level);
    }

    /*
        广告事件
     */
    public static void logAdvReady(String adPosition, String network, int count) {
        // The ready event carries only position, network and count; the events below add id, type,
        // version and extra details.
        getSdk().logAdvReady(adPosition, network, count);
    }

    public static void logAdvOpen(String adPosition, String network, String adId, String adType, int count, String plusType, String networkVersion, String extra) {
        getSdk().logAdvOpen(adPosition, network, adId, adType, count, plusType, networkVersion, extra);
    }

    public static void logAdvContentShow(String adPosition, String network, String adId,  String adType, int count, String plusType, String networkVersion, String extra) {
        getSdk().logAdvContentShow(adPosition, network, adId, adType, count, plusType, networkVersion, extra);
    }

    public static void logAdvContentClick(String adPosition, String network, String adId, String adType, int count, String plusType, String networkVersion, String extra) {
        getSdk().logAdvContentClick(adPosition, network, adId, adType, count, plusType, networkVersion, extra);
    }

    public static void logAdvClose(String adPosition, String network, String adId, String adType, int count, String plusType, String networkVersion, String extra) {
        getSdk().logAdvClose(adPosition, network, adId, adType, count, plusType, networkVersion, extra);
    }

    public static void logAdvRewarded(String adPosition, String network, String adId, int count, String plusType, String networkVersion, String extra) {
        // Unlike the open, show, click and close events, the rewarded form has no adType, so it
        // takes seven arguments instead of eight.
        getSdk().logAdvRewarded(adPosition, network, adId, count, plusType, networkVersion, extra);
    }




    public static void logAdvOpen(String advID, String advSource) {
        // These are two-string forms of the same ad events. Overload choice depends only on
        // argument count: two here versus eight above.
        getSdk().logAdvOpen(advID, advSource);
    }

    public static void logAdvContentShow(String advID, String advSource) {
        getSdk().logAdvContentShow(advID, advSource);
    }

    public static void logAdvContentClick(String advID, String advSource) {
        getSdk().logAdvContentClick(advID, advSource);
    }

    public static void logAdvClose(String advID, String advSource) {
        getSdk().logAdvClose(advID, advSource);
    }

    public static void logAdvRewarded(String advID) {
        // This is the shortest ad form; it carries only the id, with no source.
        getSdk().logAdvRewarded(advID);
    }

    public static void logSubscribe(String itemID, String itemName, String mallName, double cost) {
        // logSubscribe has two overloads: four arguments ending in a double cost, or seven
        // arguments with realPrice as a double in fourth place.
        getSdk().logSubscribe(itemID, itemName, mallName, cost);
    }

    public static void logCardAcquire(String cardId, String cardName, String level, String adventureID, String numDrawTimes, String numGems){
        // Card and equipment events take only strings, so numeric values such as draw counts or
        // gem totals must be formatted by the caller.
        getSdk().logCardAcquire(cardId, cardName, level, adventureID, numDrawTimes, numGems);
    }

    public static void logCardWield(String cardId, String cardName, String level, String adventureID, String numDrawTimes, String numGems){
        getSdk().logCardWield(cardId, cardName, level, adventureID, numDrawTimes, numGems);
    }
    public static void logCardUpgrade(String cardId, String cardName, String level, String adventureID, String numDrawTimes, String numGems){
        getSdk().logCardUpgrade(cardId, cardName, level, adventureID, numDrawTimes, numGems);
    }
    public static void logCardUnwield(String cardId, String cardName, String level, String adventureID, String numDrawTimes, String numGems){
        getSdk().logCardUnwield(cardId, cardName, level, adventureID, numDrawTimes, numGems);
    }
    public static void logEquipAcquire(String equipId, String equipName, String level, String adventureID){
        getSdk().logEquipAcquire(equipId, equipName, level, adventureID);
    }
    public static void logEquipWield(String equipId, String equipName, String level, String adventureID){
        getSdk().logEquipWield(equipId, equipName, level, adventureID);
    }
    public static void logEquipUpgrade(String equipId, String equipName, String level, String adventureID){
        getSdk().logEquipUpgrade(equipId, equipName, level, adventureID);
    }
    public static void logEquipUnwield(String equipId, String equipName, String level, String adventureID){
        getSdk().logEquipUnwield(equipId, equipName, level, adventureID);
    }
    public static void logRewardAcquire(String rewardId, String rewardName, String rewardType, String adventureID){
        getSdk().logRewardAcquire(rewardId, rewardName, rewardType, adventureID);
    }
    public static void logRoleUpgrade(String roleId, String roleName, String level){
        getSdk().logRoleUpgrade(roleId, roleName, level);
    }
    public static void logBuy(String sku){
        // logBuy and logSell each come in three forms: one String here, (String, long, double),
        // and four Strings. For example, logBuy("x", 2, 1.5) selects the (String, long, double)
        // form because 2 widens to long.
        getSdk().logBuy(sku);
    }
    public static void logSell(String sku){
        getSdk().logSell(sku);
    }
    public static void logTaskBegin(String taskId, String taskName, String taskType, String taskStatu, String extraValue){
        getSdk().logTaskBegin(taskId, taskName, taskType, taskStatu, extraValue);
    }
    public static void logTaskFailed(String taskId, String taskName, String taskType, String taskStatu, String payReasonValue){
        getSdk().logTaskFailed(taskId, taskName, taskType, taskStatu, payReasonValue);
    }
    public static void logTaskCompleted(String taskId, String taskName, String taskType, String taskStatu, String extraValue){
        getSdk().logTaskCompleted(taskId, taskName, taskType, taskStatu, extraValue);
    }

    public static void logCustomEvent(String taskId, String extraValue){
        getSdk().logCustomEvent(taskId, extraValue);
    }

    public static void logDebug(String tag, String category, String name, String value, String extraValue){
        getSdk().logDebug(tag, category, name, value, extraValue);
    }

    public static void logMainPageShow(){
        getSdk().logMainPageShow();
    }

    public static void logPaySuccess(String mid, String planId, String orderId, double chargeFee, long amount, String payType, long endTime){
        // chargeFee is a double and amount and endTime are longs; all are passed through without
        // conversion.
        getSdk().logPaySuccess(mid, planId, orderId, chargeFee, amount, payType,endTime);
    }

    /*
        gdpr check.
     */
    public static void logGdprPageShow(){
        getSdk().logGdprPageShow();
    }
    public static void logGdprAgree(){
        getSdk().logGdprAgree();
    }
    public static void logGdprDisagree(){
        getSdk().logGdprDisagree();
    }

	public static void logBuy(String name, long amount, double currencyAmount) {
		getSdk().logBuy(name, amount, currencyAmount);
	}

	public static void logSell(String name, long amount, double currencyAmount) {
		getSdk().logSell(name, amount, currencyAmount);
	}

	public static void logBuy(String currencyType, String nTargetPay, String extraValue, String itemName) {
		getSdk().logBuy(currencyType, nTargetPay, extraValue, itemName);
	}

	public static void logSell(String currencyType, String nTargetPay, String extraValue, String itemName) {
		getSdk().logSell(currencyType, nTargetPay, extraValue, itemName);
	}

	public static void logSubscribe(String money, String currency, String prevTarget, double realPrice, String itemType, String productId, String transactionId) {
		getSdk().logSubscribe(money, currency, prevTarget, realPrice, itemType, productId, transactionId );
	}

	/*
		adjust 统计代码
	 */
	public static void logByAdjust(final String category, double revenue, final String currency) {
    	// The four logByAdjust forms differ by argument count and the type of the second
    	// parameter. logByAdjust("c", 3, "USD") selects this revenue form because 3 widens to
    	// double, whereas logByAdjust("c", "k", "v") selects the key/value form.
    	getSdk().logByAdjust(category, revenue, currency );
	}

	public static void logByAdjust(final String category, double revenue, final String currency, final String key1, final String val1) {
		getSdk().logByAdjust(category, revenue, currency, key1, val1 );
	}

	public static void logByAdjust(final String category, final String key1, final String val1) {
		getSdk().logByAdjust(category, key1, val1 );
	}

	public static void logByAdjust(final String category) {
		getSdk().logByAdjust(category);
	}

	public static void logByFacebook(final String category, final Bundle bundle) {
		// Like the other pass-throughs, this adds no checks, so a null category or bundle reaches
		// the implementation unchanged.
		getSdk().logByFacebook(category, bundle);
	}

}
