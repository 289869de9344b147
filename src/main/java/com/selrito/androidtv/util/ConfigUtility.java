/*
 * Persists small pieces of app state in SharedPreferences and reads values from the manifest's
 * meta-data. Ad flags and the account share the "account_data" file, the topic list has its own
 * file, and each hotspot page type gets a separate file named after the type. Each save method has
 * a matching read that must use the same file and key. Reads with a null Context return defaults
 * (an empty entity, null or false) without touching storage. checkFirstStart both reads and clears
 * its flag, so only its first call after install reports true.
 */
package com.selrito.androidtv.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.AppEnterData;

import java.util.List;

public class ConfigUtility {

	private static final String CONFIG_ACCOUNT_NAME = "account_data";
	private static final String CONFIG_USERNAME = "username";
	private static final String CONFIG_PASSWORD = "password";
	private static final String CONFIG_AUTO_LOGIN = "auto_login";
	private static final String CONFIG_BG_IMAGE = "bg_image";
	private static final String CONFIG_TOPIC_IDS = "topic_ids";
	private static final String CONFIG_TOPIC = "topic_info";
	/**
	 * Prefix to which the page type number is appended to form both the preference file name and
	 * the key; page type 2 gives file hotspot_info_2 and key hotspot_content_2.
	 */
	private static final String CONFIG_HOTSPOT = "hotspot_info_";
	private static final String CONFIG_HOTSPOT_CONTENT = "hotspot_content_";
	private static final String FIRST_START_APP = "first_start_app";

	private static final String AD_START = "ad_start";
	private static final String AD_END = "ad_end";

	// 读取 AndroidManifest.xml 中的字符串 meta-data，为空时返回默认值
	public static String getStringMetaData(Context context, String key, String def) {
		// Any failure in the lookup is caught below and leaves the default in place, including an
		// absent meta-data bundle, which makes metaData.get throw.
		String str = def;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Object obj = appInfo.metaData.get(key);
				if (obj != null) {
					// Non-string values such as integers are turned into text, and an empty result
					// falls back to the default.
					String value = String.valueOf(obj);
					if (!TextUtils.isEmpty(value)) {
						str = value;
					}
				}
			}
		} catch (Exception e) {
			Log.e("getMetaDataValue", "Could not read " + key + " meta-data from AndroidManifest.xml.");
		}
		return str;
	}

	/**
	 * Reads a boolean meta-data value and returns def when the key is absent or the lookup fails.
	 */
	public static boolean getBooleanMetaData(Context context, String key, boolean def) {
		boolean result = def;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Object obj = appInfo.metaData.get(key);
				if (obj != null) {
					// Parsing goes through text, so a stored boolean true or the string "true" in
					// any case yields true. Any other present value yields false, not def.
					result = Boolean.valueOf(String.valueOf(obj));
				}
			}
		} catch (Exception e) {
			Log.e("getMetaDataValue", "Could not read " + key + " meta-data from AndroidManifest.xml.");
		}
		return result;
	}

	/***************************************** 广告数据 **********************/
	public static void saveAdKey(Context context, final AppEnterData data) {
		// Stores the two ad flags in the account preference file. apply() writes in the
		// background, unlike the commit() calls used elsewhere in this class.
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(CONFIG_ACCOUNT_NAME, android.content.Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(AD_START, data.isShowDangbeiAd());
		editor.putBoolean(AD_END, data.isShowDangbeiAdBack());
		editor.apply();
		Log.d("AdDangBeiUtil", "start:" + data.isShowDangbeiAd() + "end:" + data.isShowDangbeiAdBack());
	}

	/**
	 * Flags that were never saved come back false, and so does everything when the Context is
	 * null.
	 */
	public static AppEnterData readAdData(Context context) {
		final AppEnterData data = new AppEnterData();
		if (context == null) {
			return data;
		}
		SharedPreferences preferences = context.getSharedPreferences(CONFIG_ACCOUNT_NAME, Context.MODE_PRIVATE);
		boolean show = preferences.getBoolean(AD_START, false);
		boolean back = preferences.getBoolean(AD_END, false);
		data.setShowDangbeiAd(show);
		data.setShowDangbeiAdBack(back);
		return data;
	}

	/***************************************** 用户数据 账号信息数据 **********************/
	public static void saveCurrentUserAccount(Context context, AccountData data) {
		// Overwrites username, password and auto-login together. commit() writes synchronously
		// before returning.
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(CONFIG_ACCOUNT_NAME, android.content.Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(CONFIG_USERNAME, data.getUserName());
		editor.putString(CONFIG_PASSWORD, data.getPassword());
		editor.putBoolean(CONFIG_AUTO_LOGIN, data.isAutoLogin());
		editor.commit();
	}

	/**
	 * Missing entries leave username and password null and auto-login false, so callers must
	 * handle a null name when nothing was saved.
	 */
	public static AccountData readCurrentUserAccount(Context context) {
		final AccountData data = new AccountData();
		if (context == null) {
			return data;
		}

		SharedPreferences settingInfo = context.getSharedPreferences(CONFIG_ACCOUNT_NAME, android.content.Context.MODE_PRIVATE);
		data.setUserName(settingInfo.getString(CONFIG_USERNAME, null));
		data.setPassword(settingInfo.getString(CONFIG_PASSWORD, null));
		data.setAutoLogin(settingInfo.getBoolean(CONFIG_AUTO_LOGIN, false));

		return data;
	}

	// 话题信息数据
	public static void saveTopicList(Context context, final String topicData) {
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(CONFIG_TOPIC, android.content.Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(CONFIG_TOPIC_IDS, topicData);
		editor.commit();
	}

	/**
	 * Returns null when nothing has been saved, whereas readHotspotList returns an empty string.
	 */
	public static String readTopicList(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences settingInfo = context.getSharedPreferences(CONFIG_TOPIC, android.content.Context.MODE_PRIVATE);
		return settingInfo.getString(CONFIG_TOPIC_IDS, null);
	}

	// 热点信息数据
	public static void saveHotspotList(Context context, int pageType, final String hotspotData) {
		// Each pageType keeps its own preference file, so saving one page type never overwrites
		// another.
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(CONFIG_HOTSPOT + pageType, android.content.Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(CONFIG_HOTSPOT_CONTENT + pageType, hotspotData);
		editor.commit();
	}

	/**
	 * Returns an empty string, not null, when this page type has no saved data.
	 */
	public static String readHotspotList(Context context, int pageType) {
		if (context == null) {
			return null;
		}
		SharedPreferences settingInfo = context.getSharedPreferences(CONFIG_HOTSPOT + pageType, android.content.Context.MODE_PRIVATE);
		return settingInfo.getString(CONFIG_HOTSPOT_CONTENT + pageType, "");
	}

	/**
	 * 监测是否首次启动应用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkFirstStart(Context context) {
		// With a null Context the call reports false and leaves the stored flag untouched.
		if (context == null) {
			return false;
		}

		SharedPreferences preferences = context.getSharedPreferences(FIRST_START_APP, android.content.Context.MODE_PRIVATE);
		// A missing key means first run. The flag is set to false and committed before returning
		// true, so every later call returns false.
		boolean firstStart = preferences.getBoolean(FIRST_START_APP, true);
		if (firstStart) {
			Editor editor = preferences.edit();
			editor.putBoolean(FIRST_START_APP, false);
			editor.commit();
			return true;
		}

		return false;
	}

	/**
	 * Compares the package of the top activity in the most recent running task with this app's
	 * package. An empty or null task list yields false.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
		if (runningTaskInfoList != null && !runningTaskInfoList.isEmpty()) {
			ComponentName activityName = runningTaskInfoList.get(0).topActivity;
			String packageName = activityName.getPackageName();
			if (packageName.equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}
}
