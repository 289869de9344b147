/*
 * Handles two shapes of input. As a full reply, parseJson reads the common fields and status, then
 * the nested login_result through parseResult. AppEnterData calls parseResult directly on its own
 * login_result object, so the common fields and status stay at their initial values there.
 * parseResult is package-private and reachable from other entity classes.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 登录结果 login_result{token, user_id, user_name, available_points, sign_point, sign_count}。
 * 作为应答（二维码登录状态轮询）时还有 status：0 等待扫码，1 已登录（login_result 有值）。
 */
public class LoginResultData extends CommonEntity {

	private int status;
	private String token;
	private String userID;
	private String userName;
	private String password;
	private int availablePoints;
	private int signPoint;
	private int signCount;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		status = JsonData.getInt(json, "status", 0);
		parseResult(JsonData.getJSONObject(json, "login_result"));
	}

	/** 解析 login_result 对象本身。 */
	void parseResult(JSONObject json) {
		// Every string falls back to null, so a missing or partial login_result leaves token null,
		// which isLogin treats as not logged in.
		token = JsonData.getString(json, "token", null);
		userID = JsonData.getString(json, "user_id", null);
		userName = JsonData.getString(json, "user_name", null);
		password = JsonData.getString(json, "password", null);
		availablePoints = JsonData.getInt(json, "available_points", 0);
		signPoint = JsonData.getInt(json, "sign_point", 0);
		signCount = JsonData.getInt(json, "sign_count", 0);
	}

	/** 二维码登录是否已完成。 */
	public boolean isLogin() {
		// Both parts are needed: status 1 with no token, or a token with status 0, counts as not
		// logged in. Through AppEnterData, status stays 0, so this returns false there.
		return status == 1 && token != null;
	}

	public String getToken() {
		return token;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	/** 账号密码（已是 MD5），二维码登录后保存账号用。 */
	public String getPassword() {
		return password;
	}

	public int getAvailablePoints() {
		return availablePoints;
	}

	public int getSignPoint() {
		return signPoint;
	}

	public int getSignCount() {
		return signCount;
	}
}
