/*
 * Process-wide application object that keeps global state in static fields. These hold the
 * channel, category, box mark and sign key read from manifest meta-data, a device id, the app
 * version code, login values set from outside, and caches of entry data and recommendation slots.
 * onCreate first resets the statics to fresh-process values, then reads configuration, then builds
 * the shared image loader options; the getters are meant to be read after that. onAppExit clears
 * only the caches and leaves login values and configuration in place.
 */
package com.selrito.androidtv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.AppEnterData;
import com.selrito.androidtv.entity.HotspotItemData;
import com.selrito.androidtv.entity.HotspotListData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.HttpUtility;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 应用程序 Application：全局状态、渠道配置、登录信息与图片加载初始化
 */
public class AppContext extends Application {

	// manifest meta-data 名称
	public static final String META_CHANNEL_ID = "CHANNEL_ID";
	public static final String META_CATEGORY_ID = "CATEGORY_ID";
	public static final String META_TV_BOX_MARK = "TV_BOX_MARK";
	public static final String META_SIGN_KEY = "SIGN_KEY";
	public static final String META_HIDE_SHOW_THEME = "HIDE_SHOW_THEME";

	// 无 meta-data 时的默认值：测试渠道、全部主题
	private static final int DEFAULT_CHANNEL_ID = Constant.CHANNEL_TEST;
	private static final int DEFAULT_CATEGORY_ID = Constant.CATEGORY_ID_ALL;
	private static final String DEFAULT_TV_BOX_MARK = "tvbox";
	private static final String DEFAULT_SIGN_KEY = "selrito-tv-sign-key";

	/**
	 * SharedPreferences file and key that keep a generated device id across launches when
	 * ANDROID_ID is empty.
	 */
	private static final String CONFIG_DEVICE = "device_info";
	private static final String CONFIG_DEVICE_ID = "device_id";

	/**
	 * Set in onCreate; getInstance returns null until the application has been created.
	 */
	private static AppContext instance;

	/**
	 * These hold the defaults until onCreate overwrites them from meta-data.
	 */
	private static int channelID = DEFAULT_CHANNEL_ID;
	private static int categoryID = DEFAULT_CATEGORY_ID;
	private static String tvBoxMark = DEFAULT_TV_BOX_MARK;
	private static String sSignKey = DEFAULT_SIGN_KEY;
	private static String deviceID = "";
	private static int sAppVersion = 0;
	private static boolean hideShowTheme = false;

	// 登录信息（由 LoginOrRegisterUtility 设置）
	private static String sToken = null;
	private static String sUserID = null;
	private static int availablePoints = 0;
	private static boolean anon = false;

	/** 全局防重复启动标志，初始可点击 */
	public static boolean clickable = true;
	/** 进程内首次进入首页时启动 StartupActivity */
	public static boolean g_isFirstEnter = true;
	/** 全部主题（category 30）为主页版本，首页第一页为推荐页 */
	public static boolean isMainPage = true;
	/** 后台收到推送消息，回到前台时强制下线 */
	public static boolean hasNotifyToShow = false;
	/** 支持页内小窗播放和全屏切换 */
	public static boolean isVideoSupportScreenChange = true;
	public static AppEnterData appEnterData = null;
	public static Drawable bgDrawable = null;
	public static DisplayImageOptions simpleOption;
	public static DisplayImageOptions roundedLoadingOption;
	public static ArrayList<HotspotItemData> hotspotList = null;
	public static ArrayList<HotspotItemData> discoverspotList = null;
	public static ArrayList<HotspotItemData> personspotList = null;
	/** 最近进入的主题（栏目）ID */
	public static String lastColumnID = null;
	public static String sPreDeviceID = null;

	/**
	 * An instance flag, not a static one; in this class only onAppExit writes it, setting it back
	 * to false.
	 */
	public boolean isStartSuccess = false;
	public String exitActivityName = null;
	private AccountData accountData = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs before the configuration is read, so a reused VM does not carry login values,
		// caches or the click lock over from an earlier Application.
		resetProcessState();

		// Read as a string, with the default's string form as fallback, then parsed with the same
		// default passed to toInteger.
		channelID = CommonUtility.toInteger(ConfigUtility.getStringMetaData(this, META_CHANNEL_ID, "" + DEFAULT_CHANNEL_ID), DEFAULT_CHANNEL_ID);
		categoryID = CommonUtility.toInteger(ConfigUtility.getStringMetaData(this, META_CATEGORY_ID, "" + DEFAULT_CATEGORY_ID), DEFAULT_CATEGORY_ID);
		tvBoxMark = ConfigUtility.getStringMetaData(this, META_TV_BOX_MARK, DEFAULT_TV_BOX_MARK);
		sSignKey = ConfigUtility.getStringMetaData(this, META_SIGN_KEY, DEFAULT_SIGN_KEY);
		hideShowTheme = ConfigUtility.getBooleanMetaData(this, META_HIDE_SHOW_THEME, false);
		// Only the all-topics category counts as the main-page build; any other configured
		// category turns isMainPage off.
		isMainPage = categoryID == DEFAULT_CATEGORY_ID;

		deviceID = readDeviceID();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			sAppVersion = info.versionCode;
		} catch (Exception e) {
			sAppVersion = 0;
		}

		initImageLoader();
	}

	// 新进程的初始状态（静态字段可能在同一虚拟机中被上一个 Application 改过）
	private static void resetProcessState() {
		clearCaches();
		clickable = true;
		hasNotifyToShow = false;
		sToken = null;
		sUserID = null;
		availablePoints = 0;
		anon = false;
		CommonUtility.isCouldPlayVideo = true;
	}

	// 进程内缓存的入口数据、背景、推荐位与最近主题；下次进入重新走启动页
	private static void clearCaches() {
		appEnterData = null;
		bgDrawable = null;
		hotspotList = null;
		discoverspotList = null;
		personspotList = null;
		lastColumnID = null;
		g_isFirstEnter = true;
		// The CommonUtility flag is reset together with g_isFirstEnter, so both report a first
		// entry.
		CommonUtility.isFirstEnter = true;
	}

	private void initImageLoader() {
		// RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888.
		simpleOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Caches like simpleOption and adds placeholder images for loading, empty URI and failure,
		// plus corners rounded with radius 8.
		roundedLoadingOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image_loading)
				.showImageForEmptyUri(R.drawable.default_image_loading)
				.showImageOnFail(R.drawable.default_image_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(8))
				.build();
		// Uses three download threads and 13 percent of the app's memory for the bitmap cache;
		// simpleOption becomes the default for display calls that pass no options.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.memoryCacheSizePercentage(13)
				.defaultDisplayImageOptions(simpleOption)
				.build();
		// A loader left initialised by an earlier Application is destroyed first, so init applies
		// this new configuration instead of keeping the old one.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(config);
	}

	// 设备唯一码：ANDROID_ID，取不到时生成一次并保存
	private String readDeviceID() {
		String id = null;
		try {
			// Errors while reading ANDROID_ID are swallowed and treated like an empty value.
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences preferences = getSharedPreferences(CONFIG_DEVICE, Context.MODE_PRIVATE);
			id = preferences.getString(CONFIG_DEVICE_ID, null);
			if (TextUtils.isEmpty(id)) {
				// A random UUID with dashes removed, which is 32 hex characters; commit writes it
				// synchronously, so later launches read back the same id.
				id = UUID.randomUUID().toString().replace("-", "");
				preferences.edit().putString(CONFIG_DEVICE_ID, id).commit();
			}
		}
		return id;
	}

	public static AppContext getInstance() {
		return instance;
	}

	public boolean isNetworkConnected() {
		// Returns false when the service is missing or there is no active network, not only when a
		// network is disconnected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public AccountData getAccountData() {
		return accountData;
	}

	public void setAccountData(AccountData accountData) {
		this.accountData = accountData;
	}

	/** 同步请求热点数据（在工作线程调用），不返回 null */
	public HotspotListData getHotspotData(int pageType) {
		return HttpUtility.getHotspotData(this, pageType);
	}

	/** 退出应用：清除进程内缓存，下次进入重新走启动页 */
	public void onAppExit() {
		// Unlike resetProcessState, leaves the token, user id, points, anon flag and clickable
		// untouched.
		clearCaches();
		isStartSuccess = false;
	}

	public static int getChannelID() {
		return channelID;
	}

	public static int getCategoryID() {
		return categoryID;
	}

	public static String getTvBoxMark() {
		return tvBoxMark;
	}

	public static String getDeviceID() {
		return deviceID;
	}

	public static String getsSignKey() {
		return sSignKey;
	}

	public static int getsAppVersion() {
		return sAppVersion;
	}

	public static String getsDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getsDeviceModel() {
		return Build.MODEL;
	}

	public static boolean isHideShowTheme() {
		return hideShowTheme;
	}

	/** 本版本总用自己的扫码登录 */
	public static boolean isNeedOTTLogin() {
		return true;
	}

	/** 本版本没有第三方账号登录 */
	public static boolean isThirdLogin() {
		return false;
	}

	/** 请求的 is_mask_main 参数：本版本总为 0 */
	public static boolean isMaskMain() {
		return false;
	}

	public static String getsToken() {
		return sToken;
	}

	/**
	 * The login setters only store the value in memory, and resetProcessState clears them again in
	 * every new process.
	 */
	public static void setsToken(String token) {
		sToken = token;
	}

	public static String getUserID() {
		return sUserID;
	}

	public static void setUserID(String userID) {
		sUserID = userID;
	}

	public static int getAvailablePoints() {
		return availablePoints;
	}

	public static void setAvailablePoints(int points) {
		availablePoints = points;
	}

	public static boolean isAnon() {
		return anon;
	}

	public static void setAnon(boolean isAnon) {
		anon = isAnon;
	}
}
