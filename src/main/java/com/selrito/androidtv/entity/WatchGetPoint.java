/*
 * Parses the watch-reward reply: the parent's shared fields plus the point message text, which is
 * empty when the key is missing.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 观看奖励积分（RECENT_HISTORY_URL method=point）：point_message 提示文字。
 */
public class WatchGetPoint extends CommonEntity {

	private String pointMessage;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		pointMessage = JsonData.getString(json, "point_message", "");
	}

	public String getPointMessage() {
		return pointMessage;
	}
}
