/*
 * Reads one card entry from card_list into fields that never change afterwards: four strings with
 * an empty fallback and two flags with a false fallback.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 观影卡 card_list[]{name, number, image, time_finish, is_used, over_time}。
 */
public class CardInfo {

	private String name;
	private String number;
	private String image;
	private String timeFinish;
	private boolean used;
	private boolean overTime;

	public CardInfo(JSONObject json) {
		name = JsonData.getString(json, "name", "");
		number = JsonData.getString(json, "number", "");
		image = JsonData.getString(json, "image", "");
		timeFinish = JsonData.getString(json, "time_finish", "");
		// is_used and over_time are read as separate flags, so a card can have either, both or
		// neither set.
		used = JsonData.getBoolean(json, "is_used", false);
		overTime = JsonData.getBoolean(json, "over_time", false);
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getImage() {
		return image;
	}

	public String getTimeFinish() {
		return timeFinish;
	}

	public boolean isUsed() {
		return used;
	}

	public boolean isOverTime() {
		return overTime;
	}
}
