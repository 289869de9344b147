/*
 * Parses the reply to the app-enter request into the values used at startup: urgent notices, the
 * latest version, exit and enter recommendations, an optional login result, start-image settings
 * and two ad flags. parseJson runs the common return_code parse first and then fills each field
 * from its key. The lists start empty, the version object exists and the delay is 2000, so a null
 * reply still leaves those readable without null checks. enterRecItems and loginResult can stay
 * null. The two ad flags also have setters so the object can act as a plain value holder.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 网关 event=enter 的应答：紧急通知、最新版本、退出推荐、进入推荐、登录结果、启动图与广告开关。
 * 也用作 ConfigUtility 中广告开关的值对象。
 */
public class AppEnterData extends CommonEntity {

	/**
	 * parseJson appends to the lists without clearing them, so a second parse on the same object
	 * adds to what the first left.
	 */
	private ArrayList<InfoNotifyItemData> urgentMessages = new ArrayList<InfoNotifyItemData>();
	private AppVersionInfo latestVersionInfo = new AppVersionInfo(null);
	private int exitLayoutType;
	private ArrayList<ExitRecItem> exitRecItems = new ArrayList<ExitRecItem>();
	private EnterRecItem enterRecItems;
	private LoginResultData loginResult;
	/**
	 * 2000 is used both here and as the parse fallback, so the delay is the same whether or not a
	 * reply was parsed.
	 */
	private long startImageDelay = 2000;
	private String secondStartImage;
	private String mainBgImage;
	private boolean showDangbeiAd;
	private boolean showDangbeiAdBack;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// A null reply stops here after the common fields, leaving every field below at its
		// initial value.
		if (json == null) {
			return;
		}
		for (JSONObject item : JsonData.getObjectList(json, "urgent_messages")) {
			urgentMessages.add(new InfoNotifyItemData(item));
		}
		// Replaces the initial version object, passing the nested object even when it is absent,
		// so AppVersionInfo applies its own fallbacks.
		latestVersionInfo = new AppVersionInfo(JsonData.getJSONObject(json, "latest_version"));
		exitLayoutType = JsonData.getInt(json, "exit_layout_type", 0);
		for (JSONObject item : JsonData.getObjectList(json, "exit_rec_items")) {
			exitRecItems.add(new ExitRecItem(item));
		}
		JSONObject enter = JsonData.getJSONObject(json, "enter_rec_item");
		// A missing key leaves enterRecItems null, so callers must check it; unlike the exit list,
		// there is no empty fallback.
		enterRecItems = enter == null ? null : new EnterRecItem(enter);
		JSONObject login = JsonData.getJSONObject(json, "login_result");
		// loginResult stays null when the key is missing; when the key is present, only
		// parseResult runs, so that object's return_code and status keep their initial values.
		if (login != null) {
			loginResult = new LoginResultData();
			loginResult.parseResult(login);
		}
		startImageDelay = JsonData.getLong(json, "start_image_delay", 2000);
		secondStartImage = JsonData.getString(json, "second_start_image", null);
		mainBgImage = JsonData.getString(json, "main_bg_image", null);
		showDangbeiAd = JsonData.getBoolean(json, "show_dangbei_ad", false);
		showDangbeiAdBack = JsonData.getBoolean(json, "show_dangbei_ad_back", false);
	}

	public ArrayList<InfoNotifyItemData> getUrgentMessages() {
		return urgentMessages;
	}

	public AppVersionInfo getLatestVersionInfo() {
		return latestVersionInfo;
	}

	public int getExitLayoutType() {
		return exitLayoutType;
	}

	public ArrayList<ExitRecItem> getExitRecItems() {
		return exitRecItems;
	}

	public EnterRecItem getEnterRecItems() {
		return enterRecItems;
	}

	public LoginResultData getLoginResult() {
		return loginResult;
	}

	public long getStartImageDelay() {
		return startImageDelay;
	}

	public String getSecondStartImage() {
		return secondStartImage;
	}

	public String getMainBgImage() {
		return mainBgImage;
	}

	public boolean isShowDangbeiAd() {
		return showDangbeiAd;
	}

	public void setShowDangbeiAd(boolean showDangbeiAd) {
		this.showDangbeiAd = showDangbeiAd;
	}

	public boolean isShowDangbeiAdBack() {
		return showDangbeiAdBack;
	}

	public void setShowDangbeiAdBack(boolean showDangbeiAdBack) {
		this.showDangbeiAdBack = showDangbeiAdBack;
	}
}
