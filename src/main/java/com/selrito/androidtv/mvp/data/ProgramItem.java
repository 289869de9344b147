package com.selrito.androidtv.mvp.data;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 搜索结果中的一个节目：program_id, program_name, image
 */
public class ProgramItem {

	private String id;
	private String name;
	private String image;

	public ProgramItem(JSONObject json) {
		id = JsonData.getString(json, "program_id", "");
		name = JsonData.getString(json, "program_name", "");
		image = JsonData.getString(json, "image", "");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
