package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 观看奖励积分（RECENT_HISTORY_URL method=point）：point_message 提示文字，point 本次积分，available_points 余额。
 */
public class WatchGetPoint extends CommonEntity {

	private String pointMessage;
	private int point;
	private int availablePoints;

	@Override
	public void paserjson(JSONObject json) {
		super.paserjson(json);
		pointMessage = JsonData.getString(json, "point_message", "");
		point = JsonData.getInt(json, "point", 0);
		availablePoints = JsonData.getInt(json, "available_points", 0);
	}

	public String getPointMessage() {
		return pointMessage;
	}

	public int getPoint() {
		return point;
	}

	public int getAvailablePoints() {
		return availablePoints;
	}
}
