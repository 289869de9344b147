/*
 * Builds one program entry from a program_list object, reading every key with a default so that a
 * missing key never stops the parse.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 节目列表中的一项 program_list[]{program_id, program_name, image, column_id,
 * position_type, item_type}。position_type 1 总在上排；item_type 为点击动作（默认 0 节目）。
 */
public class ProgramItemData {

	private String id;
	private String name;
	private String image;
	private String columnID;
	private int positionType;
	private int itemType;

	public ProgramItemData(JSONObject json) {
		id = JsonData.getString(json, "program_id", "");
		name = JsonData.getString(json, "program_name", "");
		image = JsonData.getString(json, "image", "");
		columnID = JsonData.getString(json, "column_id", "");
		// A missing position_type falls back to 2, so such items are not forced into the top row
		// that 1 stands for.
		positionType = JsonData.getInt(json, "position_type", 2);
		itemType = JsonData.getInt(json, "item_type", 0);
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

	public String getColumnID() {
		return columnID;
	}

	public int getPositionType() {
		return positionType;
	}

	public int getItemType() {
		return itemType;
	}
}
