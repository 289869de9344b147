/*
 * Builds one recently watched entry from a recent_list object; the values cannot change after
 * construction.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 最近观看 recent_list[]{program_id, from_column_id, program_name, image}。
 */
public class RecentItemData {

	/**
	 * Read as an int, unlike the string program ids of ProgramItemData and ProgramDetailData, and
	 * 0 when the key is missing.
	 */
	private int programID;
	private String fromColumnID;
	private String programName;
	private String image;

	public RecentItemData(JSONObject json) {
		programID = JsonData.getInt(json, "program_id", 0);
		fromColumnID = JsonData.getString(json, "from_column_id", "");
		programName = JsonData.getString(json, "program_name", "");
		image = JsonData.getString(json, "image", "");
	}

	public int getProgramID() {
		return programID;
	}

	public String getFromColumnID() {
		return fromColumnID;
	}

	public String getProgramName() {
		return programName;
	}

	public String getImage() {
		return image;
	}
}
