/*
 * Builds one topic entry from a topic_list object, keeping its column id as a string and falling
 * back to empty strings when keys are missing.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 主题（栏目）topic_list[]{column_id, name}。
 */
public class TopicItemData {

	private String columnID;
	private String name;

	public TopicItemData(JSONObject json) {
		columnID = JsonData.getString(json, "column_id", "");
		name = JsonData.getString(json, "name", "");
	}

	public String getColumnID() {
		return columnID;
	}

	public String getName() {
		return name;
	}
}
