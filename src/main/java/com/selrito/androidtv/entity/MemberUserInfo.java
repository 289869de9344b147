/*
 * Parses the user-info reply. After the common fields, it reads profile strings, the points
 * balance and membership status straight from the top-level object, not from a nested one. Strings
 * fall back to empty, points to 0 and is_member to false. A missing key therefore reads as a
 * non-member with an empty profile.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * USER_INFO_URL method=get 的应答：{user_name, nick_name, head_image, phone, available_points,
 * is_member, member_time_finish}。
 */
public class MemberUserInfo extends CommonEntity {

	private String userName;
	private String nickName;
	private String headImage;
	private String phone;
	private int availablePoints;
	private boolean member;
	private String memberTimeFinish;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		userName = JsonData.getString(json, "user_name", "");
		nickName = JsonData.getString(json, "nick_name", "");
		headImage = JsonData.getString(json, "head_image", "");
		phone = JsonData.getString(json, "phone", "");
		availablePoints = JsonData.getInt(json, "available_points", 0);
		member = JsonData.getBoolean(json, "is_member", false);
		// Kept as text and not parsed as a date; an empty string when absent.
		memberTimeFinish = JsonData.getString(json, "member_time_finish", "");
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getPhone() {
		return phone;
	}

	public int getAvailablePoints() {
		return availablePoints;
	}

	public boolean isMember() {
		return member;
	}

	public String getMemberTimeFinish() {
		return memberTimeFinish;
	}
}
