package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 节目列表中的一项 program_list[]{program_id, program_name, image, description, column_id, star,
 * fee_type, position_type, item_type}。position_type 1 总在上排；item_type 为点击动作（默认 0 节目）。
 */
public class ProgramItemData {

	private String id;
	private String name;
	private String image;
	private String description;
	private String columnID;
	private int star;
	private int feeType;
	private int positionType;
	private int itemType;

	public ProgramItemData(JSONObject json) {
		id = JsonData.getString(json, "program_id", "");
		name = JsonData.getString(json, "program_name", "");
		image = JsonData.getString(json, "image", "");
		description = JsonData.getString(json, "description", "");
		columnID = JsonData.getString(json, "column_id", "");
		star = JsonData.getInt(json, "star", 0);
		feeType = JsonData.getInt(json, "fee_type", 0);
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

	public String getDescription() {
		return description;
	}

	public String getColumnID() {
		return columnID;
	}

	public int getStar() {
		return star;
	}

	public int getFeeType() {
		return feeType;
	}

	public int getPositionType() {
		return positionType;
	}

	public int getItemType() {
		return itemType;
	}
}
