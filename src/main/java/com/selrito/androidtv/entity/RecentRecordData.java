/*
 * Parses the recent-history reply: the parent's shared fields first, then each recent_list object
 * into a RecentItemData, appended in reply order to the list the getter returns.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * RECENT_HISTORY_URL method=get_program 的应答：recent_list（最近的在前）。
 */
public class RecentRecordData extends CommonEntity {

	private ArrayList<RecentItemData> recentList = new ArrayList<RecentItemData>();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		for (JSONObject item : JsonData.getObjectList(json, "recent_list")) {
			recentList.add(new RecentItemData(item));
		}
	}

	public ArrayList<RecentItemData> getRecentList() {
		return recentList;
	}
}
