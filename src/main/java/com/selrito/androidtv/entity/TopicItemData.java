package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 主题（栏目）topic_list[]{column_id, name, image, description, program_count}。
 */
public class TopicItemData {

	private String columnID;
	private String name;
	private String image;
	private String description;
	private int programCount;

	public TopicItemData(JSONObject json) {
		columnID = JsonData.getString(json, "column_id", "");
		name = JsonData.getString(json, "name", "");
		image = JsonData.getString(json, "image", "");
		description = JsonData.getString(json, "description", "");
		programCount = JsonData.getInt(json, "program_count", 0);
	}

	public String getColumnID() {
		return columnID;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public int getProgramCount() {
		return programCount;
	}
}
